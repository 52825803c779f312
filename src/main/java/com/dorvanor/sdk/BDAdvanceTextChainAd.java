/*
 * Shows a text-chain ad for one container view and ad slot. It reads the slot's countdown and
 * refresh settings, and a static map holds at most one live instance per slot-and-container key.
 * Loading is inherited from the scheduling base: dispatchAds sends "bxm_channel" items to a
 * BxmLoader and reports every other item as failed. The base then calls showAd, which either hands
 * off to the app-channel listener or takes the TextChainHandler from the ad data and shows it. The
 * notify methods forward the handler's events to the listener and may start a new load through
 * loadAD, either after a countdown or on a click. showView swaps a new ad view into the container
 * and animates the change when a view is already shown.
 */
package com.dorvanor.sdk;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.dorvanor.sdk.handler.TextChainHandler;
import com.dorvanor.sdk.bxm.BxmLoader;
import com.dorvanor.sdk.entity.AdItem;
import com.dorvanor.sdk.dispatch.ChannelResult;
import com.dorvanor.sdk.util.Logger;
import com.dorvanor.sdk.model.TextChainStyle;
import com.dorvanor.sdk.config.ConfigManager;
import com.dorvanor.sdk.config.SlotConfig;
import com.dorvanor.sdk.scheduling.BDAdvanceSchedulingBase;
import com.dorvanor.sdk.tools.DebugLog;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 文字链广告
 */
public class BDAdvanceTextChainAd extends BDAdvanceSchedulingBase {

    /**
     * Registry keyed "slotId_containerId". Weak references let a discarded ad be collected. The
     * constructor replaces the entry for its key, and destroy removes the entry only while it
     * still points to the destroyed instance.
     */
    public static Map<String, WeakReference<BDAdvanceTextChainAd>> instances =
            new HashMap<String, WeakReference<BDAdvanceTextChainAd>>();
    public BDAdvanceTextChainListener textChainListener;
    public final ViewGroup container;
    public TextChainHandler textChainHandler;
    public final String adSlotId2;

    public BDAdvanceCloseViewListener closeViewListener;

    /**
     * Seconds before an automatic reload once the ad has shown. Zero, the default, means no timer
     * is ever started, because startUserWaitTimer requires a positive value.
     */
    public int countDownSeconds = 0;
    public boolean countDownOnShow = false;
    public boolean refreshOnClick = false;

    /**
     * This subclass's own reload timer. It is separate from the base class's round timer, because
     * the base's timer helpers are private and the identically named methods here are distinct.
     */
    public CountDownTimer countDownTimer;
    public TextChainStyle textChainStyle;
    /**
     * Set only by destroy and never cleared afterwards. It stops any later startUserWaitTimer call
     * from scheduling a reload.
     */
    public boolean destroyed;

    public BDAdvanceTextChainAd(Activity activity, ViewGroup adContainView, String adSlotId2) {
        super(activity, adSlotId2);
        this.container = adContainView;
        this.adSlotId2 = adSlotId2;
        destroyed = false;
        // Sent as "positionScene" in the request JSON built by the base class.
        this.positionScene = 22;
        // Config reading and registration happen only with a non-null container and a non-empty
        // slot id. Otherwise the refresh settings keep their defaults and the instance is never
        // put in the map.
        if (adContainView != null && !TextUtils.isEmpty(adSlotId2)) {
            if (ConfigManager.getInstance().getSlotConfigStore() != null) {
                SlotConfig slotConfig = ConfigManager.getInstance().getSlotConfigStore().getSlotConfig(adSlotId2);
                if (slotConfig != null) {
                    countDownSeconds = slotConfig.getCountDownSeconds();
                    // The flags are matched by substring: "1,2" enables both refresh-on-show and
                    // refresh-on-click, "2" enables only click refresh, and "12" also enables
                    // both.
                    if (!TextUtils.isEmpty(slotConfig.getRefreshFlags())) {
                        countDownOnShow = slotConfig.getRefreshFlags().contains("1");
                        refreshOnClick = slotConfig.getRefreshFlags().contains("2");
                    }
                }
            }

            //移除旧的实例
            String key = adSlotId2 + "_" + adContainView.getId();
            if (instances != null) {
                WeakReference<BDAdvanceTextChainAd> oldInstance = instances.get(key);
                // The previous instance is destroyed only if it is still alive and bound to this
                // same container object. A same-key entry for another container is simply
                // overwritten by the put below, without being destroyed.
                if (oldInstance != null && oldInstance.get() != null && oldInstance.get().getContainer() == container) {
                    BDAdvanceTextChainAd instance = oldInstance.get();
                    if (instance != null) {
                        instance.destroy();
                    }
                    instances.remove(key);
                }
            }
            // The map is a public, non-final static field, so it is recreated here if it was set
            // to null.
            if (instances == null) {
                instances = new HashMap<String, WeakReference<BDAdvanceTextChainAd>>();
            }
            instances.put(key, new WeakReference<BDAdvanceTextChainAd>(this));
        }
    }


    @Override
    public void dispatchAds(List<AdItem> adItems) {
        // With an empty list, failure goes straight to the listener and nothing loads.
        if (adItems.isEmpty()) {// 没有广告内容
            Logger.log("no ad content");
            if (textChainListener != null) {
                textChainListener.onAdFailed(-1000, "无广告数据");
            }
            return;
        }
        // Each item is handled on its own. Every non-bxm item goes through onAdLoadFailed, which
        // rechecks the round in parallel mode or moves to the next item in serial mode.
        for (AdItem item : adItems) {
            if ("bxm_channel".equals(item.channel)) {
                loadBxmAd(item);
            } else {
                onAdLoadFailed(item);
            }
        }
    }

    private void loadBxmAd(AdItem adItem) {
        BxmLoader bxmLoader = new BxmLoader(getActivity(), this, adItem);
        bxmLoader.load();
    }


    /**
     * Stops the reload timer and unregisters this instance only if the map still points to it.
     * This way, destroying a replaced instance cannot evict its successor. The container's views
     * are left in place; closeAd clears them.
     */
    public void destroy() {
        destroyed = true;
        cancelUserWaitTimer();

        if (container != null && !TextUtils.isEmpty(adSlotId)) {
            int id = container.getId();
            String key = adSlotId + "_" + id;
            if (instances != null && instances.get(key) != null && instances.get(key).get() == this) {
                instances.remove(key);
            }
        }
        if (textChainHandler != null) {
            textChainHandler.destroy();
        }
    }

    @Override
    public void showAd() {
        if (currentAd != null && currentAd.getAdData() != null) {
            if ("app_channel".equals(currentAd.channel)) {
                showAppChannel();
            } else {
                // Non-app channels are expected to carry a TextChainHandler as their ad object. It
                // is kept in a field so that resume and destroy can reach it later.
                textChainHandler = (TextChainHandler) currentAd.getAdData().getAdObject();
                textChainHandler.show(getActivity(), this);
                currentAd.setResultListener((ChannelResult) null);
            }
        } else {
            // Reached when the base has no chosen ad or the ad has no data.
            notifyAdFailed(-1000, "无广告数据");
        }
    }

    public ViewGroup getContainer() {
        return container;
    }

    public TextChainStyle getTextChainStyle() {
        return textChainStyle;
    }

    public void notifyActivityClosed() {
        if (textChainListener != null) {
            textChainListener.onActivityClosed();
        }
    }

    public void notifyAdClicked() {
        if (textChainListener != null) {
            textChainListener.onAdClicked();
        }
        DebugLog.log("---refreshLoadTextChainAd---onAdvanceAdClick");
        // With click refresh on, loadAD runs again. It shows a cached ad at once if one exists, or
        // otherwise requests a new one.
        if (refreshOnClick) {
            reloadAd();
        }
    }

    /**
     * 手动关闭广告
     */
    public void closeAd() {
        // Destroys first so that a pending refresh timer cannot reload into the container after
        // its views are removed. Then it clears the views and finally notifies the close listener.
        destroy();
        if (container != null) {
            container.removeAllViews();
        }
        if (closeViewListener != null) {
            closeViewListener.onClosed();
        }
    }

    public void notifyAdShown() {
        if (textChainListener != null) {
            textChainListener.onAdShow();
        }
        DebugLog.log("---refreshLoadTextChainAd---onAdvanceAdShow--startCountDown");
        // With refresh-on-show, a value of 30 seconds schedules a reload 30000 ms after each show.
        // Each show replaces any earlier timer.
        if (countDownOnShow) {
            startUserWaitTimer(countDownSeconds);
        }
    }

    public void resume() {
        if (textChainHandler != null) {
            textChainHandler.resume();
        }
    }

    @Override
    public void notifyAdFailed(int errCode, String errMsg) {
        if (textChainListener != null) {
            textChainListener.onAdFailed(errCode, errMsg);
        }
    }

    public void notifyDeeplinkCallback(boolean installed) {
        if (textChainListener != null) {
            textChainListener.onDeeplinkCallback(installed);
        }
    }


    /**
     * 设置文字链广告回调监听器
     *
     * @param listener 回调监听器
     */
    public void setBDAdvanceTextChainListener(BDAdvanceTextChainListener listener) {
        this.textChainListener = listener;
    }

    public void setBdAdvanceCloseViewListener(BDAdvanceCloseViewListener closeViewListener) {
        this.closeViewListener = closeViewListener;
    }

    /**
     * 设置文字链广告组件方位
     *
     * @param textChainStyle 文字链广告组件方位枚举类型
     */
    public void setTextChainStyle(TextChainStyle textChainStyle) {
        this.textChainStyle = textChainStyle;
    }

    private void onWaitTimeOut() {
        // The reload is skipped if the activity is gone or finishing.
        if (getActivity() != null && !getActivity().isFinishing()) {
            reloadAd();
        }
    }

    private void reloadAd() {
        loadAD();
    }


    private void startUserWaitTimer(int waitTime) {
        // After destroy, no new reload timer may start.
        if (destroyed) {
            return;
        }
        // Zero or negative values start nothing and leave any existing timer running. A positive
        // value first cancels the old timer, so at most one is pending.
        if (waitTime > 0) {
            cancelUserWaitTimer();
            // Seconds are widened to long before multiplying by 1000, so a large config value
            // cannot overflow int. The ticks do nothing; only onFinish triggers the reload.
            countDownTimer = new CountDownTimer(1000 * (long) waitTime, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {

                }

                @Override
                public void onFinish() {
                    onWaitTimeOut();
                }
            };
            countDownTimer.start();
        }
    }


    private void cancelUserWaitTimer() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }


    /**
     * 替换父容器中的view
     */
    public void showView(final View adView) {
        container.setVisibility(View.VISIBLE);
        try {
            // When a view is already shown, its first child is assumed to be a ViewGroup. If the
            // cast fails, the catch below falls back to a plain replace.
            if (container.getChildCount() > 0) {
                final ViewGroup child = (ViewGroup) container.getChildAt(0);
                // Slides the view with id 0xb195 inside the current child from 0 to -100 px on the
                // Y axis over 1500 ms.
                ObjectAnimator objectAnimator1 = ObjectAnimator.ofFloat(child.findViewById(0xb195), "translationY", 0, -100).setDuration(1500);
                objectAnimator1.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        // When the slide-out starts, the view with the same id is detached from
                        // the new adView and placed in the old child. It then slides in from +100
                        // to 0. An exception here occurs inside the animator callback, after the
                        // surrounding try has already finished.
                        View findViewById = adView.findViewById(0xb195);
                        if (findViewById.getParent() != null) {
                            ((ViewGroup) findViewById.getParent()).removeView(findViewById);
                        }
                        child.addView(findViewById);
                        ObjectAnimator objectAnimator2 = ObjectAnimator.ofFloat(findViewById, "translationY", 100, 0).setDuration(1500);
                        objectAnimator2.addListener(new Animator.AnimatorListener() {
                            @Override
                            public void onAnimationStart(Animator animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animator animation) {
                                View closeView = adView.findViewById(0xc35c);
                                View findViewById1 = adView.findViewById(0x86c5);
                                // removeAllViews also drops the view that was just added, so it is
                                // added again. Then the views with ids 0xc35c and 0x86c5, if
                                // present, are moved over from adView. In this path the container
                                // keeps its original child, and adView itself is never attached.
                                child.removeAllViews();
                                child.addView(findViewById);
                                if (closeView != null) {

                                    if (closeView.getParent() != null) {
                                        ((ViewGroup) closeView.getParent()).removeView(closeView);
                                    }
                                    child.addView(closeView);
                                }
                                if (findViewById1 != null) {
                                    if (findViewById1.getParent() != null) {
                                        ((ViewGroup) findViewById1.getParent()).removeView(findViewById1);
                                    }
                                    child.addView(findViewById1);
                                }
                            }

                            @Override
                            public void onAnimationCancel(Animator animation) {

                            }

                            @Override
                            public void onAnimationRepeat(Animator animation) {

                            }
                        });
                        objectAnimator2.start();
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {

                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                });
                objectAnimator1.start();
            } else {
                // With no existing child, the new view simply becomes the only child.
                container.removeAllViews();
                container.addView(adView);
            }
        } catch (Exception e) {
            // If setup fails synchronously, the container falls back to holding only adView, when
            // adView is non-null.
            container.removeAllViews();
            if (adView != null) {
                container.addView(adView);
            }
        }
    }
}
