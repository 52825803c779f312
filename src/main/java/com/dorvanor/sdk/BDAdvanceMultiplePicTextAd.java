/*
 * Loads a batch of picture-and-text ads for one slot and shows the rendered view inside a
 * caller-supplied container. loadAds builds a request through the loader factory, and on success
 * stores the renderer, attaches an interaction listener, applies the style and the container
 * width, then calls prepare. The renderer then signals ready, is told to render, and its view
 * replaces the container's children. Renderer events are forwarded to the public listener. Report
 * events are sent at request, success, error and exception.
 */
package com.dorvanor.sdk;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.dorvanor.sdk.loader.AdLoader;
import com.dorvanor.sdk.loader.AdLoaderFactory;
import com.dorvanor.sdk.loader.AdManager;
import com.dorvanor.sdk.loader.MultipleAdRequest;
import com.dorvanor.sdk.log.Logger;
import com.dorvanor.sdk.manager.BDManager;
import com.dorvanor.sdk.model.MultiplePicTextStyle;
import com.dorvanor.sdk.multipictext.MultiplePicTextRenderer;

import java.lang.ref.WeakReference;

public class BDAdvanceMultiplePicTextAd extends BDAdvanceBaseAppNative {

    /**
     * Held weakly so the ad does not keep the context alive; getContext may therefore return null
     * once it is collected.
     */
    public final WeakReference<Context> contextRef;
    public final ViewGroup container;
    public final String slotId;
    /**
     * Number of ads requested per load; fixed at 20 by the constructor.
     */
    public final int picCount;
    public BDAdvanceMultiplePicTextListener listener;
    /**
     * Stays null until a load succeeds, so destroyAd and the callbacks only have something to act
     * on after onAdLoaded.
     */
    public MultiplePicTextRenderer adRenderer;
    /**
     * Read only inside onAdLoaded, so it must be set before a load completes to take effect;
     * otherwise null is passed to setStyle.
     */
    public MultiplePicTextStyle style;

    public BDAdvanceMultiplePicTextAd(Context context, ViewGroup adContainer, String adCodeId) {
        contextRef = new WeakReference<>(context);
        container = adContainer;
        slotId = adCodeId;
        picCount = 20;
    }

    public Context getContext() {
        if (contextRef == null) {
            return null;
        }
        return contextRef.get();
    }

    /**
     * Does nothing if no load has succeeded yet.
     */
    public void destroyAd() {

        if (adRenderer != null) {
            adRenderer.destroy();
        }
    }

    public void loadAds() {
        // An uninitialised SDK manager is treated as a programming error and thrown, while an
        // empty slot ID below is only logged and returns without notifying the listener.
        if (!BDManager.getStance().issInit()) {
            throw new RuntimeException("CashCatSdk is not init, please check.");
        }
        if (TextUtils.isEmpty(slotId)) {
            Logger.log("Ad slot ID cannot be empty");
            return;
        }
        try {
            final AdLoaderFactory adFactory = AdManager.getFactory();
            MultipleAdRequest multiAdRequest = new MultipleAdRequest.Builder()
                    .setAdSlotId(slotId)
                    .setAdCount(picCount)
                    .build();

            final AdLoader adLoader = adFactory.createAdLoader(getContext());
            getReportUtils()
                    .createReport(3, 3, slotId, 1100)
                    .send(getContext());
            // Only exceptions thrown synchronously in this block reach the catch below, which
            // reports them as code -1001; load errors arrive through onError with the loader's own
            // code.
            adLoader.loadMultiplePicTextAd(multiAdRequest, new AdLoader.MultiplePicTextLoadListener() {
                @Override
                public void onAdLoaded(MultiplePicTextRenderer adRenderer) {
                    getReportUtils()
                            .createReport(4, 3, slotId, 1101)
                            .send(getContext());

                    //注册回调
                    BDAdvanceMultiplePicTextAd.this.adRenderer = adRenderer;
                    // Callbacks must be attached before prepare, because onReady is what triggers
                    // render and onRenderSuccess is what inserts the view.
                    registerCallbacks();
                    //渲染
                    BDAdvanceMultiplePicTextAd.this.adRenderer.setStyle(style);
                    // Width is sampled at load time; a container that has not been laid out yet
                    // reports 0.
                    BDAdvanceMultiplePicTextAd.this.adRenderer.getConfig().setAdContainerWidth(container.getWidth());
                    // This is the callback parameter, which is the same object just stored in the
                    // field.
                    adRenderer.prepare();
                }

                @Override
                public void onError(int code, String message) {
                    getReportUtils()
                            .createErrorReport(4, 3, slotId, 1102, code)
                            .send(getContext());
                    if (listener != null) {
                        listener.onAdFailed(code, message);
                    }
                }
            });

        } catch (Exception e) {
            // Sent for the exception path with no error code, unlike the onError report.
            getReportUtils()
                    .createReport(4, 3, slotId, 1107)
                    .send(getContext());
            if (listener != null) {
                listener.onAdFailed(-1001, "数据异常");
            }

        }
    }

    private void registerCallbacks() {
        adRenderer.setInteractionListener(new MultiplePicTextRenderer.InteractionListener() {
            @Override
            public void onRenderSuccess(View view) {
                // Any views already in the container are removed, so each successful render
                // replaces the previous ad view.
                container.setVisibility(View.VISIBLE);
                container.removeAllViews();
                container.addView(view);
            }

            @Override
            public void onReady() {
                adRenderer.render();
            }

            @Override
            public void onChildAdClicked(int position) {
                if (listener != null) listener.onChildAdClicked(position);
            }

            @Override
            public void onAdShow() {
                if (listener != null) {
                    listener.onAdShow();
                }
            }

            @Override
            public void onChildAdClosed(int position) {
                if (listener != null) listener.onChildAdClosed(position);
            }

            @Override
            public void onRenderFail() {
                // Render failure reaches the caller through onAdFailed with code -1003, the same
                // method used for load errors.
                if (listener != null) listener.onAdFailed(-1003, "渲染失败");
            }

            @Override
            public void onChildDeeplinkCallback(boolean result, int position) {
                if (listener != null) listener.onChildDeeplinkCallback(result, position);
            }

            @Override
            public void onChildActivityClosed(int position) {
                if (listener != null) listener.onChildActivityClosed(position);
            }

            @Override
            public void onChildAppNativeClick(int position, String apkName, String appIcon, int type) {

                if (listener != null)
                    listener.onChildAppNativeClick(position, apkName, appIcon, type);
            }

        });
    }


    /**
     * Must be set before loadAds to receive failures; events raised while it is null are dropped.
     */
    public void setBdAdvanceMultiplePicTextListener(BDAdvanceMultiplePicTextListener listener) {
        this.listener = listener;
    }

    public void setMultiplePicTextStyle(MultiplePicTextStyle style) {
        this.style = style;
    }
}
