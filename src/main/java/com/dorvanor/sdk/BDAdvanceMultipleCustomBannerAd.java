/*
 * Loads a multi-image custom banner ad for one slot and puts the rendered view into the caller's
 * container. loadAds checks that the SDK is initialised and the slot id is set, builds a request
 * with template 21, and hands it to a loader from AdManager's factory. When the ad arrives, the
 * MultiBannerView is stored, given the style and the container width, bound to an internal
 * listener, and prepared. Its onReady callback starts rendering, and a successful render replaces
 * the container's children with the rendered view. Failures and child events go to the public
 * listener whenever one is set.
 */
package com.dorvanor.sdk;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.dorvanor.sdk.h.Logger;
import com.dorvanor.sdk.i.AdLoader;
import com.dorvanor.sdk.i.AdLoaderFactory;
import com.dorvanor.sdk.i.AdManager;
import com.dorvanor.sdk.i.MultipleAdRequest;
import com.dorvanor.sdk.manager.BDManager;
import com.dorvanor.sdk.model.MultipleCustomBannerStyle;
import com.dorvanor.sdk.w.MultiBannerView;

import java.lang.ref.WeakReference;

public class BDAdvanceMultipleCustomBannerAd extends BDAdvanceBaseAppNative {

    /**
     * Held weakly, so getContext can return null once the context is collected, and that null then
     * reaches the loader factory and the report calls.
     */
    public final WeakReference<Context> contextRef;
    // 广告位id
    public final String slotId;
    // 广告容器
    public final ViewGroup container;
    // 回调监听
    public BDAdvanceMultipleCustomBannerListener listener;
    public MultipleCustomBannerStyle style;
    public MultiBannerView multiBannerView;
    /**
     * Fixed at 21 by the constructor and sent as the template id in every request.
     */
    public final int templateId;

    /**
     * 构造实例
     *
     * @param context 上下文
     * @param slotId  广告位id
     */
    public BDAdvanceMultipleCustomBannerAd(Context context, ViewGroup container, String slotId) {
        contextRef = new WeakReference<>(context);
        this.container = container;
        this.slotId = slotId;
        this.templateId = 21;
    }

    /**
     * 销毁广告实例
     */
    public void destroyAd() {
        // Does nothing until a load has succeeded, because the view is only assigned in
        // onAdLoaded.
        if (multiBannerView != null) {
            multiBannerView.destroy();
        }
    }

    /**
     * 加载广告
     */
    public void loadAds() {

        // An uninitialised SDK throws to the caller instead of reaching the listener, so
        // initialisation must come before loadAds.
        if (!BDManager.getStance().issInit()) {
            throw new RuntimeException("CashCatSdk is not init, please check.");
        }
        // A null or empty slot id is only logged, and the listener gets no callback.
        if (TextUtils.isEmpty(slotId)) {
            Logger.log("Ad slot ID cannot be empty");
            return;
        }
        try {
            AdLoaderFactory adLoaderFactory = AdManager.getFactory();
            MultipleAdRequest adRequest = new MultipleAdRequest.Builder().setSlotId(slotId).setTemplateId(templateId).build();
            AdLoader adLoader = adLoaderFactory.createAdLoader(getContext());
            // The request event is reported before the load starts, and each outcome below reports
            // its own event.
            getReportUtils().createEvent(3, 3, slotId, 1100).report(getContext());
            adLoader.loadMultipleCustomBannerAd(adRequest, new AdLoader.MultipleLoadListener() {
                // The field is set before bindChildListener because that method and its onReady
                // callback read the field, not this argument. The width is read from the container
                // at this moment, so a container not yet laid out gives 0.
                @Override
                public void onAdLoaded(MultiBannerView multiBannerView) {
                    getReportUtils().createEvent(4, 3, slotId, 1101).report(getContext());
                    // 多图模版
                    BDAdvanceMultipleCustomBannerAd.this.multiBannerView = multiBannerView;
                    // 多图模板绑定内部监听器
                    bindChildListener();
                    // 多图模板样式设置
                    multiBannerView.setStyle(style);
                    // 设置要显示的区域宽度
                    multiBannerView.getStyle().setAdContainerWidth(container.getWidth());
                    // 多图模板准备
                    multiBannerView.prepare();
                }

                @Override
                public void onError(int i, String s) {
                    // The loader's error code is passed to both the report and the listener
                    // unchanged.
                    getReportUtils().createErrorEvent(4, 3, slotId, 1102, i).report(getContext());
                    if (listener != null) {
                        listener.onAdFailed(i, s);
                    }
                }
            });
        } catch (Exception e) {
            // Any exception while building the request or starting the load ends here and reaches
            // the listener as code -1001.
            getReportUtils().createEvent(4, 3, slotId, 1107).report(getContext());
            if (listener != null) {
                listener.onAdFailed(-1001, "数据异常");
            }
        }
    }

    /**
     * 设置回调监听
     *
     * @param bdAdvanceMultipleCustomBannerListener 回调监听
     */
    public void setBdAdvanceMultipleCustomBannerListener(BDAdvanceMultipleCustomBannerListener bdAdvanceMultipleCustomBannerListener) {
        this.listener = bdAdvanceMultipleCustomBannerListener;
    }

    /**
     * 设置容器样式
     *
     * @param style 样式
     */
    public void setMultipleCustomBannerStyle(MultipleCustomBannerStyle style) {
        this.style = style;
    }

    /**
     * 获取上下文
     *
     * @return 上下文
     */
    public Context getContext() {
        if (contextRef == null) {
            return null;
        }
        return contextRef.get();
    }

    /**
     * 绑定多图模板内部监听器
     */
    private void bindChildListener() {
        // Each loaded view gets its own listener, and the listener field is read only when an
        // event fires, so replacing it after loadAds still takes effect.
        multiBannerView.setListener(new MultiBannerView.MultiBannerViewListener() {
            @Override
            public void onRenderFail() {
                // Render failure is reported to the listener with its own code, -1003.
                if (listener != null) {
                    listener.onAdFailed(-1003, "渲染失败");
                }
            }

            @Override
            public void onReady() {
                // 开始渲染
                multiBannerView.render();
            }

            @Override
            public void onChildAdClosed(int i) {
                if (listener != null) {
                    listener.onChildAdClosed(i);
                }
            }

            @Override
            public void onChildAdClicked(int i) {
                if (listener != null) {
                    listener.onChildAdClicked(i);
                }
            }

            @Override
            public void onChildDeeplinkCallback(boolean success, int chileIndex) {
                if (listener != null) {
                    listener.onChildDeeplinkCallback(success, chileIndex);
                }
            }

            @Override
            public void onChildActivityClosed(int chileIndex) {
                if (listener != null) {
                    listener.onChildActivityClosed(chileIndex);
                }
            }

            @Override
            public void onRenderSuccess(View view) {
                container.setVisibility(View.VISIBLE);
                // Old children are removed first so repeated renders leave only the newest view.
                // No listener call is made here; onAdShow is separate.
                container.removeAllViews();
                container.addView(view);
            }

            @Override
            public void onAdShow() {
                if (listener != null) {
                    listener.onAdShow();
                }
            }

            @Override
            public void onChildAppNativeClick(int i, String s, String s1, int i1) {
                // The four values are forwarded to the listener unchanged.
                if (listener != null) {
                    listener.onChildAppNativeClick(i, s, s1, i1);
                }
            }
        });
    }
}
