/*
 * Loads a picture-and-text ad for one slot into a caller-supplied container and can refresh it on
 * a timer or after a click. loadAd requests a renderer, attaches interaction callbacks, then
 * renders, and a successful render puts the ad view into the container. When that renderer is a
 * RefreshablePicTextRenderer it is kept as adConfig, whose interval, auto-refresh flag and
 * click-refresh flag drive a CountDownTimer. Each time the timer finishes, loadOrFallback either
 * requests a fresh ad or only restarts the timer. A static registry keyed by slot and container id
 * lets a new instance destroy the previous one for the same container.
 */
package com.dorvanor.sdk;

import android.content.Context;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.dorvanor.sdk.loader.AdLoader;
import com.dorvanor.sdk.loader.AdLoaderFactory;
import com.dorvanor.sdk.loader.AdManager;
import com.dorvanor.sdk.loader.AdRequest;
import com.dorvanor.sdk.log.Logger;
import com.dorvanor.sdk.manager.BDManager;
import com.dorvanor.sdk.model.PicTextStyle;
import com.dorvanor.sdk.pictext.PicTextRenderer;
import com.dorvanor.sdk.pictext.RefreshablePicTextRenderer;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class BDAdvancePicTextAd extends BDAdvanceBaseAppNative {

    /**
     * Maps "slotId_containerId" to the ad currently bound there; weak references let the map point
     * at an ad without keeping it alive.
     */
    public static Map<String, WeakReference<BDAdvancePicTextAd>> adRegistry = new HashMap<>();

    /**
     * Held weakly so the ad does not keep the context alive; once it is cleared, loadOrFallback
     * stops the refresh cycle.
     */
    public final WeakReference<Context> contextRef;
    public final ViewGroup container;
    public final String slotId;
    public BDAdvancePicTextListener picTextListener;
    public BDAdvanceCloseViewListener closeViewListener;
    /**
     * Passed with style to the renderer's setStyle before every render; set both through
     * setStyleAndDisplayCount before loading.
     */
    public int displayCount;
    public PicTextStyle style;
    /**
     * Despite its type, this holds the rendered ad itself, and its settings control refreshing; it
     * stays null until a refreshable ad renders through loadAd.
     */
    public RefreshablePicTextRenderer adConfig;
    public CountDownTimer countDownTimer;
    /**
     * True means a refresh requests a new ad; the renderer switches it through
     * onRefreshModeChanged.
     */
    public boolean retryLoad = true;
    public boolean destroyed = false;

    public BDAdvancePicTextAd(Context context, ViewGroup adContainer, String adCodeId) {
        container = adContainer;
        contextRef = new WeakReference<>(context);
        slotId = adCodeId;

        // With no container or slot id the instance is left out of the registry, and destroyAd
        // also skips the registry for it.
        if (adContainer == null || TextUtils.isEmpty(adCodeId)) {
            return;
        }

        //同一容器只保留一个广告实例
        int containerId = adContainer.getId();
        // For example slot "s1" in a container with id 42 gives the key "s1_42".
        String key = adCodeId + "_" + containerId;
        if (adRegistry != null) {
            WeakReference<BDAdvancePicTextAd> reference = adRegistry.get(key);
            // The old ad is destroyed only if it is still reachable and either the container has
            // no id or it is the same container object; a different container that shares the id
            // is not destroyed, but its entry is still replaced by the put below.
            if (reference != null && reference.get() != null
                    && (containerId == View.NO_ID || reference.get().getContainer() == adContainer)) {
                BDAdvancePicTextAd currentAd = reference.get();
                if (currentAd != null) currentAd.destroyAd();
                adRegistry.remove(key);
            }
        }

        if (adRegistry == null) adRegistry = new HashMap<>();
        adRegistry.put(key, new WeakReference<>(this));
    }

    private Context getContext() {
        if (contextRef == null) {
            return null;
        }
        return contextRef.get();
    }

    public void destroyAd() {
        // Setting this first makes pending load callbacks and startCountdown return early, so
        // nothing renders or reschedules after destroy.
        destroyed = true;

        //销毁倒计时
        cancelCountdown();

        //移除对应的广告
        if (container != null && !TextUtils.isEmpty(slotId)) {
            int containerId = container.getId();
            String key = slotId + "_" + containerId;
            // The entry is removed only if it still points to this instance, so destroying an
            // older ad cannot unregister a newer one that took over the same key.
            if (adRegistry != null && adRegistry.get(key) != null && adRegistry.get(key).get() == this) {
                adRegistry.remove(key);
            }
        }
    }

    public void loadAd() {
        // Loading before SDK initialisation fails with an exception rather than a listener
        // callback; an empty slot id is only logged.
        if (!BDManager.getStance().issInit()) {
            throw new RuntimeException("CashCatSdk is not init, please check.");
        }
        if (TextUtils.isEmpty(slotId)) {
            Logger.log("Ad slot ID cannot be empty");
            return;
        }
        try {
            final AdLoaderFactory adFactory = AdManager.getFactory();
            AdRequest adRequest = new AdRequest.Builder()
                    .setAdSlotId(slotId)
                    .build();

            final AdLoader adLoader = adFactory.createAdLoader(getContext());
            getReportUtils()
                    .createReport(3, 3, slotId, 1100)
                    .send(getContext());
            adLoader.loadPicTextAd(adRequest, new AdLoader.PicTextLoadListener() {

                @Override
                public void onAdLoaded(final PicTextRenderer adRenderer) {
                    // A response that arrives after destroyAd is dropped, so nothing is shown in
                    // the container.
                    if (destroyed) {
                        return;
                    }
                    getReportUtils()
                            .createReport(4, 3, slotId, 1101)
                            .send(getContext());

                    //注册回调
                    registerAdCallbacks(adRenderer);
                    //渲染
                    adRenderer.setStyle(style, displayCount);

                    adRenderer.render();
                }

                @Override
                public void onError(int code, String message) {
                    getReportUtils()
                            .createErrorReport(4, 3, slotId, 1102, code)
                            .send(getContext());
                    if (picTextListener != null) {
                        picTextListener.onAdFailed(code, message);
                    }
                }
            });
        } catch (Exception e) {
            // Any exception while building the request or starting the load is reported to the
            // listener as code -1001.
            getReportUtils()
                    .createReport(4, 3, slotId, 1107)
                    .send(getContext());
            if (picTextListener != null) {
                picTextListener.onAdFailed(-1001, "数据异常");
            }
        }
    }

    public void setBdAdvanceCloseViewListener(BDAdvanceCloseViewListener closeViewListener) {
        this.closeViewListener = closeViewListener;
    }

    public void setBdAdvancePicTextListener(BDAdvancePicTextListener picTextListener) {
        this.picTextListener = picTextListener;
    }

    /**
     * Callbacks for an ad from loadAd: every event is forwarded to the listeners, and a successful
     * render also captures the refresh settings.
     */
    private void registerAdCallbacks(final PicTextRenderer adRenderer) {
        adRenderer.setInteractionListener(new PicTextRenderer.InteractionListener() {
            @Override
            public void onRenderFail() {
                if (picTextListener != null) picTextListener.onAdFailed(-1003, "渲染失败");
            }


            @Override
            public void onCloseClicked() {
                // Destroying first stops the countdown, so no refresh repopulates the container
                // after it is cleared.
                destroyAd();
                getContainer().removeAllViews();
                if (closeViewListener != null) closeViewListener.onClosed();
            }

            @Override
            public void onActivityClosed() {
                if (picTextListener != null) picTextListener.onActivityClosed();
            }

            @Override
            public void onAdClicked() {
                registerAppNativeOnClickListener();
                getReportUtils()
                        .createReport(6, 3, slotId, 1104)
                        .send(getContext());
                // With click refresh on, the running countdown is cancelled and replaced by an
                // immediate reload or a new countdown.
                if (adConfig != null && adConfig.refreshOnClick) {
                    //广告点击后是否刷新
                    cancelCountdown();
                    loadOrFallback();
                }
                if (picTextListener != null) picTextListener.onAdClicked();
            }

            @Override
            public void onAdShow() {
                getReportUtils()
                        .createReport(5, 3, slotId, 1103)
                        .send(getContext());
                if (picTextListener != null) picTextListener.onAdShow();
            }

            @Override
            public void onDeeplinkCallback(boolean result) {
                if (picTextListener != null) picTextListener.onDeeplinkCallback(result);
            }

            @Override
            public void onRefreshModeChanged(int status) {
                // Status 0 turns reloading on; any other value makes later refreshes only restart
                // the timer.
                retryLoad = status == 0;
            }

            @Override
            public void onRenderSuccess(View view) {
                getContainer().setVisibility(View.VISIBLE);
                getContainer().removeAllViews();
                getContainer().addView(view);
                // Only a refreshable renderer starts the refresh cycle; other renderers render
                // once and keep no adConfig.
                if (adRenderer instanceof RefreshablePicTextRenderer) {
                    setAdConfig((RefreshablePicTextRenderer) adRenderer);
                }

                if (picTextListener != null) picTextListener.onRenderSuccess();
            }
        });
    }

    private void setAdConfig(RefreshablePicTextRenderer adConfig) {
        if (adConfig != null) {
            this.adConfig = adConfig;
            // An interval of 0 or less starts no timer, so the ad stays as rendered.
            if (this.adConfig.getRefreshInterval() > 0) startCountdown(this.adConfig.getRefreshInterval());
        }
    }

    //刷新广告：重新请求或按配置重新计时
    private void loadOrFallback() {
        // A cleared context ends the refresh chain, because no new timer is started.
        if (getContext() == null) {
            return;
        }
        if (retryLoad) {
            reloadAd();
        } else {
            scheduleFromConfig();
        }
    }

    //从新加载广告
    private void reloadAd() {
        // Every outcome (loaded, error or exception) calls scheduleFromConfig, so a failed refresh
        // does not stop later refreshes; errors here are reported but not passed to the listener.
        try {
            final AdLoaderFactory adFactory = AdManager.getFactory();
            AdRequest adRequest = new AdRequest.Builder()
                    .setAdSlotId(slotId)
                    .build();

            final AdLoader adLoader = adFactory.createAdLoader(getContext());
            getReportUtils()
                    .createReport(3, 3, slotId, 1100)
                    .send(getContext());

            adLoader.loadPicTextAd(adRequest, new AdLoader.PicTextLoadListener() {

                @Override
                public void onAdLoaded(PicTextRenderer adRenderer) {
                    // The context check also covers the case where the host was collected while
                    // the request was in flight.
                    if (getContext() == null || destroyed) {
                        return;
                    }
                    getReportUtils()
                            .createReport(4, 3, slotId, 1101)
                            .send(getContext());

                    //注册回调
                    registerCallbacks(adRenderer);
                    //渲染
                    adRenderer.setStyle(style, displayCount);
                    adRenderer.render();
                    //重新设置计时器
                    scheduleFromConfig();
                }

                @Override
                public void onError(int code, String message) {
                    //重新设置计时器
                    scheduleFromConfig();

                    getReportUtils()
                            .createErrorReport(4, 3, slotId, 1102, code)
                            .send(getContext());
                }
            });
        } catch (Exception e) {
            //重新设置计时器
            scheduleFromConfig();

            getReportUtils()
                    .createReport(4, 3, slotId, 1107)
                    .send(getContext());
        }
    }

    //重新设置计时器
    private void scheduleFromConfig() {
        if (null != adConfig && adConfig.getRefreshInterval() > 0) startCountdown(adConfig.getRefreshInterval());
    }

    public void setStyleAndDisplayCount(PicTextStyle style, int count) {
        this.style = style;
        this.displayCount = count;
    }

    //注册广告点击回调
    private void registerCallbacks(final PicTextRenderer adRenderer) {
        adRenderer.setInteractionListener(new PicTextRenderer.InteractionListener() {
            @Override
            public void onRenderFail() {

            }

            @Override
            public void onCloseClicked() {
                destroyAd();
                getContainer().removeAllViews();
                if (closeViewListener != null) closeViewListener.onClosed();
            }

            @Override
            public void onActivityClosed() {
                if (picTextListener != null) picTextListener.onActivityClosed();
            }

            @Override
            public void onAdClicked() {
                registerAppNativeOnClickListener();
                getReportUtils()
                        .createReport(6, 3, slotId, 1104)
                        .send(getContext());
                if (adConfig != null && adConfig.refreshOnClick) {
                    //广告点击后是否刷新
                    cancelCountdown();
                    loadOrFallback();
                }
                if (picTextListener != null) picTextListener.onAdClicked();
            }

            @Override
            public void onAdShow() {
                getReportUtils()
                        .createReport(5, 3, slotId, 1103)
                        .send(getContext());
            }

            @Override
            public void onDeeplinkCallback(boolean result) {
                if (picTextListener != null) picTextListener.onDeeplinkCallback(result);
            }

            @Override
            public void onRefreshModeChanged(int status) {
                retryLoad = status == 0;
            }

            @Override
            public void onRenderSuccess(View view) {
                // The refreshed view replaces whatever the container held, and the container is
                // made visible again.
                getContainer().setVisibility(View.VISIBLE);
                getContainer().removeAllViews();
                getContainer().addView(view);
            }
        });
    }

    //开启倒计时
    private void startCountdown(int delaySeconds) {
        if (destroyed) {
            return;
        }
        // Auto-refresh must be enabled in adConfig; otherwise no timer starts, whatever the
        // interval.
        if (adConfig == null || !adConfig.autoRefreshEnabled) {
            return;
        }
        // Cancelling first keeps at most one timer running, so overlapping triggers cannot cause
        // double reloads.
        cancelCountdown();
        // For example an interval of 30 gives 30000 ms; ticks every 1000 ms do nothing and
        // onFinish triggers the refresh. The 1000L keeps the product in long arithmetic.
        countDownTimer = new CountDownTimer(delaySeconds * 1000L, 1000L) {
            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {
                loadOrFallback();
            }
        };
        countDownTimer.start();
    }

    //取消倒计时
    private void cancelCountdown() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
            // Clearing the field makes repeated cancels no-ops and lets startCountdown tell that
            // no timer is running.
            countDownTimer = null;
        }
    }

    private ViewGroup getContainer() {
        return container;
    }
}
