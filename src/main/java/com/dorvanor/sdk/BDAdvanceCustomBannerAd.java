/*
 * Shows a custom banner ad in a container the caller supplies, and can refresh it on a timer or on
 * click. The constructor registers each instance in a static map keyed by slot id and container
 * id, and destroys an earlier live ad under the same key so only one stays active. loadAd does the
 * first load and attaches the renderBanner listener; once that ad renders as a
 * RefreshableBannerAd, its refresh interval starts a CountDownTimer whose finish calls refreshAd.
 * refreshAd reloads while the banner is visible, or re-arms the timer while it is hidden, and each
 * reload schedules the next countdown. The visible flag, adConfig and refreshTimer are shared by
 * both listeners and the timer, and destroyAd stops the cycle by setting destroyed and cancelling
 * the timer.
 */
package com.dorvanor.sdk;

import android.content.Context;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.dorvanor.sdk.i.AdLoader;
import com.dorvanor.sdk.i.AdLoaderFactory;
import com.dorvanor.sdk.i.AdManager;
import com.dorvanor.sdk.i.AdRequest;
import com.dorvanor.sdk.h.Logger;
import com.dorvanor.sdk.manager.BDManager;
import com.dorvanor.sdk.model.CustomBannerStyle;
import com.dorvanor.sdk.o.RefreshableBannerAd;
import com.dorvanor.sdk.o.BannerAdView;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class BDAdvanceCustomBannerAd extends BDAdvanceBaseAppNative {

    /**
     * Held weakly so the ad does not keep the context alive; once the context is collected,
     * getContext returns null and refreshAd stops the refresh chain.
     */
    public final WeakReference<Context> contextRef;
    // 广告位id
    public final String slotId;
    // 广告容器
    public final ViewGroup container;
    // 关闭页面监听
    public BDAdvanceCloseViewListener closeViewListener;
    // 回调监听
    public BDAdvanceCustomBannerListener bannerListener;
    /**
     * bannerStyle and interval are only stored by setBannerStyle and passed to setStyle on every
     * load, so they must be set before loadAd to affect the first render.
     */
    public CustomBannerStyle bannerStyle;
    public int interval;
    // 广告配置
    public RefreshableBannerAd adConfig;
    // 广告是否可见
    public boolean visible = true;
    // 刷新倒计时
    public CountDownTimer refreshTimer;
    /**
     * Static registry keyed as slotId + "_" + container id; for example, slot "abc" in a container
     * with id 7 gives "abc_7". Weak values let a dropped ad be collected without removing its
     * entry.
     */
    public static Map<String, WeakReference<BDAdvanceCustomBannerAd>> activeAds = new HashMap<>();

    // 广告销毁状态，防止广告销毁后执行刷新操作
    public boolean destroyed = false;

    /**
     * 构造实例
     *
     * @param context 上下文
     * @param slotId  广告位id
     */
    public BDAdvanceCustomBannerAd(Context context, ViewGroup container, String slotId) {
        this.container = container;
        contextRef = new WeakReference<>(context);
        this.slotId = slotId;

        // Without a container or slot id the instance is never registered, and destroyAd later
        // takes the same early exit.
        if (container == null || TextUtils.isEmpty(slotId)) {
            return;
        }
        // 同一个容器同一个slot只保留对于的bdrenderad
        int containerId = container.getId();
        // Containers without an id all report -1 (View.NO_ID), so they share one key per slot.
        String activeAdsSlotId = slotId + "_" + containerId;
        if (activeAds != null) {
            WeakReference<BDAdvanceCustomBannerAd> cachedAd = activeAds.get(activeAdsSlotId);
            // With id -1, a cached ad for the slot is replaced even if it sits in another
            // container; with a real id, it is replaced only if it uses this same container
            // object.
            if (cachedAd != null && cachedAd.get() != null && (containerId == -1 || cachedAd.get().getContainer() == container)) {
                BDAdvanceCustomBannerAd ad = cachedAd.get();
                if (ad != null) {
                    // destroyAd only removes the entry if it still maps to that ad, so the removal
                    // below runs regardless.
                    ad.destroyAd();
                }
                activeAds.remove(activeAdsSlotId);
            }
        }
        if (activeAds == null) {
            activeAds = new HashMap<>();
        }
        // Overwrites any entry left under the key, including one for a different container with
        // the same id whose cached ad was not destroyed.
        activeAds.put(activeAdsSlotId, new WeakReference<>(this));
    }

    /**
     * 销毁广告实例
     */
    public void destroyAd() {
        // Set first so pending load callbacks and startCountdown see it and do nothing after
        // destruction.
        destroyed = true;
        cancelCountdown();
        if (container == null || TextUtils.isEmpty(slotId)) {
            return;
        }
        int containerId = container.getId();
        String activeAdsSlotId = slotId + "_" + containerId;
        // Removes the entry only while it still points at this instance, so destroying an ad
        // already replaced by a newer one leaves the newer registration in place.
        if (activeAds == null || activeAds.get(activeAdsSlotId) == null || activeAds.get(activeAdsSlotId).get() != this) {
            return;
        }
        activeAds.remove(activeAdsSlotId);
    }

    /**
     * 加载广告
     */
    public void loadAd() {

        // Only a missing SDK init throws; every later failure in this method is reported to
        // bannerListener instead.
        if (!BDManager.getStance().issInit()) {
            throw new RuntimeException("CashCatSdk is not init, please check.");
        }
        if (TextUtils.isEmpty(slotId)) {
            Logger.log("Ad slot ID cannot be empty");
            return;
        }
        try {
            AdLoaderFactory adLoaderFactory = AdManager.getFactory();
            AdRequest adRequest = new AdRequest.Builder().setSlotId(slotId).build();
            AdLoader adLoader = adLoaderFactory.createAdLoader(getContext());
            // Event 1100 is reported before the request; the callbacks report 1101 on success and
            // 1102 with the error code on failure, and the catch reports 1107.
            getReportUtils().createEvent(3, 3, slotId, 1100).report(getContext());
            adLoader.loadCustomBannerAd(adRequest, new AdLoader.LoadListener() {
                @Override
                public void onAdLoaded(BannerAdView bannerAdView) {
                    // A load finishing after destroyAd is dropped, so no view is added to the
                    // container.
                    if (destroyed) {
                        return;
                    }
                    // The listener is attached before setStyle and render so that callbacks raised
                    // by rendering find it in place.
                    getReportUtils().createEvent(4, 3, slotId, 1101).report(getContext());
                    // 渲染banner
                    renderBanner(bannerAdView);
                    // 设置样式
                    bannerAdView.setStyle(bannerStyle, interval);
                    // 渲染
                    bannerAdView.render();
                }

                @Override
                public void onError(int i, String s) {
                    // Only the first load forwards errors to bannerListener; failures during
                    // refresh are reported and retried silently.
                    getReportUtils().createErrorEvent(4, 3, slotId, 1102, i).report(getContext());
                    if (bannerListener != null) {
                        bannerListener.onAdFailed(i, s);
                    }
                }
            });
        } catch (Exception e) {
            // Any exception while building the loader or request becomes onAdFailed with code
            // -1001.
            getReportUtils().createEvent(4, 3, slotId, 1107).report(getContext());
            if (bannerListener != null) {
                bannerListener.onAdFailed(-1001, "数据异常");
            }
        }
    }

    /**
     * 设置广告关闭监听
     *
     * @param bdAdvanceCloseViewListener 监听器
     */
    public void setBdAdvanceCloseViewListener(BDAdvanceCloseViewListener bdAdvanceCloseViewListener) {
        this.closeViewListener = bdAdvanceCloseViewListener;
    }

    /**
     * 设置回调监听
     *
     * @param bannerListener 回调监听
     */
    public void setBdAdvanceCustomBannerListener(BDAdvanceCustomBannerListener bannerListener) {
        this.bannerListener = bannerListener;
    }


    /**
     * 获取上下文
     *
     * @return 上下文
     */
    private Context getContext() {
        if (contextRef == null) {
            return null;
        }
        return contextRef.get();
    }

    /**
     * 刷新Banner
     */
    private void refreshAd() {
        // Once the context is gone, no timer is started again, so the refresh chain ends here.
        if (getContext() == null) {
            return;
        }

        // visible is updated by onVisibilityChanged; while it is false, no request is made and the
        // countdown is re-armed for another full interval.
        if (visible) {
            // banner显示在最前面时继续加载广告
            reloadAd();
        } else {
            // 不可见时，不加载广告，重试机会
            scheduleRefresh();
        }
    }

    /**
     * 加载广告
     */
    private void reloadAd() {
        // Runs only after adConfig is set, which happens after a first load has passed loadAd's
        // checks and rendered.
        try {
            AdLoaderFactory adLoaderFactory = AdManager.getFactory();
            AdRequest adRequest = new AdRequest.Builder().setSlotId(slotId).build();
            AdLoader adLoader = adLoaderFactory.createAdLoader(getContext());
            getReportUtils().createEvent(3, 3, slotId, 1100).report(getContext());
            adLoader.loadCustomBannerAd(adRequest, new AdLoader.LoadListener() {
                @Override
                public void onAdLoaded(BannerAdView bannerAdView) {
                    // Besides destruction, a collected context also drops the result.
                    if (getContext() == null || destroyed) {
                        return;
                    }
                    getReportUtils().createEvent(4, 3, slotId, 1101).report(getContext());
                    // Reloaded ads use bindListener, which never calls applyAdConfig and does not
                    // forward render success, render failure or show to bannerListener. The next
                    // countdown is scheduled right after render is requested, not on render
                    // success.
                    bindListener(bannerAdView);
                    // 设置样式
                    bannerAdView.setStyle(bannerStyle, interval);
                    // 渲染
                    bannerAdView.render();
                    // 调度下次刷新
                    scheduleRefresh();
                }

                // Failures re-arm the countdown, so refresh keeps retrying at the configured
                // interval.
                @Override
                public void onError(int i, String s) {
                    // 加载失败后调度下次刷新，重试任务
                    scheduleRefresh();
                    getReportUtils().createErrorEvent(4, 3, slotId, 1102, i).report(getContext());
                }
            });
        } catch (Exception e) {
            // An exception while setting up the reload is retried the same way.
            scheduleRefresh();
            getReportUtils().createEvent(4, 3, slotId, 1107).report(getContext());
        }
    }

    /**
     * 获取容器
     *
     * @return 容器
     */
    private ViewGroup getContainer() {
        return container;
    }

    /**
     * 绑定监听
     *
     * @param bannerAdView BannerAdView
     */
    private void bindListener(BannerAdView bannerAdView) {
        bannerAdView.setListener(new BannerAdView.BannerAdViewListener() {
            @Override
            public void onVisibilityChanged(int playState) {
                // Only playState 0 counts as visible; any other value pauses reloads until it
                // returns to 0.
                visible = playState == 0;
            }

            @Override
            public void onRenderFail() {
                // 渲染失败
            }

            @Override
            public void onAdClose() {
                // 广告移除
                destroyAd();
                // destroyAd runs first, stopping the timer and blocking late loads; then the view
                // is removed and the close listener is told.
                getContainer().removeAllViews();
                if (closeViewListener != null) {
                    closeViewListener.onClosed();
                }
            }

            @Override
            public void onRenderSuccess(View view) {
                // The container is emptied before adding, so only the latest banner view occupies
                // it.
                getContainer().setVisibility(View.VISIBLE);
                getContainer().removeAllViews();
                getContainer().addView(view);
            }

            @Override
            public void onAdShow() {
                getReportUtils().createEvent(5, 3, slotId, 1103).report(getContext());
            }

            @Override
            public void onAdClicked() {
                registerAppNativeOnClickListener();
                getReportUtils().createEvent(6, 3, slotId, 1104).report(getContext());
                // 存在刷新交互，点击刷新
                if (adConfig != null && adConfig.refreshOnClick) {
                    // With refreshOnClick, a click cancels the running countdown and refreshes at
                    // once; refreshAd still skips the request while hidden and re-arms instead.
                    cancelCountdown();
                    refreshAd();
                }
                if (bannerListener != null) {
                    bannerListener.onAdClicked();
                }
            }

            @Override
            public void onDeeplinkCallback(boolean success) {
                if (bannerListener != null) {
                    bannerListener.onDeeplinkCallback(success);
                }
            }

            @Override
            public void onActivityClosed() {
                if (bannerListener != null) {
                    bannerListener.onActivityClosed();
                }
            }

        });
    }

    /**
     * 设置样式
     *
     * @param style    样式
     * @param interval 间隔
     */
    public void setBannerStyle(CustomBannerStyle style, int interval) {
        bannerStyle = style;
        this.interval = interval;
    }

    /**
     * 渲染广告信息
     *
     * @param bannerAdView 广告
     */
    private void renderBanner(BannerAdView bannerAdView) {
        // 监听
        bannerAdView.setListener(new BannerAdView.BannerAdViewListener() {
            @Override
            public void onVisibilityChanged(int playState) {
                visible = playState == 0;
            }

            @Override
            public void onRenderFail() {
                // A render failure of the first ad reaches the caller as code -1003.
                if (bannerListener != null) {
                    bannerListener.onAdFailed(-1003, "渲染失败");
                }
            }

            @Override
            public void onAdClose() {
                // 广告移除
                destroyAd();
                getContainer().removeAllViews();
                if (closeViewListener != null) {
                    closeViewListener.onClosed();
                }
            }

            @Override
            public void onRenderSuccess(View view) {
                // 添加自定义布局
                getContainer().setVisibility(View.VISIBLE);
                getContainer().removeAllViews();
                getContainer().addView(view);

                // Only a view that is a RefreshableBannerAd starts the refresh cycle; any other
                // banner is shown once and never refreshed.
                if (bannerAdView instanceof RefreshableBannerAd) {
                    // 存在刷新逻辑
                    RefreshableBannerAd refreshableBannerAd = (RefreshableBannerAd) bannerAdView;
                    BDAdvanceCustomBannerAd.this.applyAdConfig(refreshableBannerAd);
                }

                if (bannerListener != null) {
                    bannerListener.onRenderSuccess();
                }
            }

            @Override
            public void onAdShow() {
                getReportUtils().createEvent(5, 3, slotId, 1103).report(getContext());
                if (bannerListener != null) {
                    bannerListener.onAdShow();
                }
            }

            @Override
            public void onAdClicked() {
                registerAppNativeOnClickListener();
                getReportUtils().createEvent(6, 3, slotId, 1104).report(getContext());
                // 存在刷新交互，点击刷新
                if (adConfig != null && adConfig.refreshOnClick) {
                    cancelCountdown();
                    refreshAd();
                }
                if (bannerListener != null) {
                    bannerListener.onAdClicked();
                }
            }

            @Override
            public void onDeeplinkCallback(boolean success) {
                if (bannerListener != null) {
                    bannerListener.onDeeplinkCallback(success);
                }
            }

            @Override
            public void onActivityClosed() {
                if (bannerListener != null) {
                    bannerListener.onActivityClosed();
                }
            }

        });
    }

    /**
     * Stores the rendered ad itself as adConfig, so refreshOnClick, autoRefresh and the interval
     * of this first ad govern every later refresh.
     */
    private void applyAdConfig(RefreshableBannerAd refreshableBannerAd) {
        if (refreshableBannerAd == null) {
            return;
        }

        this.adConfig = refreshableBannerAd;
        // An interval of zero or less starts no timer.
        if (this.adConfig.getRefreshInterval() > 0) {
            startCountdown(this.adConfig.getRefreshInterval());
        }
    }

    private void startCountdown(int refreshSecond) {
        if (destroyed) {
            return;
        }

        // With autoRefresh false, no timer runs even with a positive interval, so reloads then
        // come only from click refresh.
        if (adConfig == null || !adConfig.autoRefresh) {
            return;
        }
        // Cancels any previous timer so at most one countdown runs at a time.
        cancelCountdown();
        // Seconds become milliseconds through long arithmetic; for example, 30 gives 30000 ms.
        // Ticks every second are ignored, and only onFinish acts.
        refreshTimer = new CountDownTimer(refreshSecond * 1000L, 1000L) {
            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {
                // refreshAd either reloads or, while the banner is hidden, re-arms this countdown.
                refreshAd();
            }
        };
        refreshTimer.start();
    }

    /**
     * Called after each reload and while the banner is hidden, reading the interval from the
     * stored adConfig.
     */
    private void scheduleRefresh() {
        // 广告配置自刷新
        if (adConfig != null && adConfig.getRefreshInterval() > 0) {
            startCountdown(adConfig.getRefreshInterval());
        }
    }

    /**
     * Nulled after cancelling so a later cancel finds nothing to stop.
     */
    private void cancelCountdown() {
        if (refreshTimer != null) {
            refreshTimer.cancel();
            refreshTimer = null;
        }
    }
}
