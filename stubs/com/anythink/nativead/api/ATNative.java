/*
 * Stand-in for the TopOn (AnyThink) native loader: an ad service, not rebuilt. A placement listed in the stand-in's
 * data file fills with its material; any other gets no fill.
 */
package com.anythink.nativead.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.anythink.core.api.ATAdSourceStatusListener;
import com.anythink.core.api.ATAdStatusInfo;
import com.anythink.core.api.ATPlacementData;
import com.anythink.core.api.AdError;

import org.json.JSONObject;

public class ATNative {
    private final String placementId;
    private ATNativeNetworkListener listener;
    private NativeAd nativeAd;
    private boolean loading;

    public ATNative(Context context, String placementId, ATNativeNetworkListener listener) {
        this.placementId = placementId;
        this.listener = listener;
    }

    public void setAdListener(ATNativeNetworkListener listener) {
        this.listener = listener;
    }

    /**
     * Ignored in this stub; TopOn reports each ad source's loading and bidding progress to this
     * listener.
     */
    public void setAdSourceStatusListener(ATAdSourceStatusListener listener) {
    }

    public void makeAdRequest() {
        loading = true;
        final JSONObject placement = ATPlacementData.find(placementId, "native");
        new Handler(Looper.getMainLooper()).post(() -> {
            loading = false;
            if (placement != null) {
                nativeAd = new NativeAd(placementId, new ATNativeMaterial(placement));
            }
            if (listener == null) {
                return;
            }
            if (placement != null) {
                listener.onNativeAdLoaded();
            } else {
                listener.onNativeAdLoadFail(new AdError("4001", "no fill for " + placementId));
            }
        });
    }

    public ATAdStatusInfo checkAdStatus() {
        return new ATAdStatusInfo(loading, nativeAd != null);
    }

    public NativeAd getNativeAd() {
        NativeAd ad = nativeAd;
        nativeAd = null;
        return ad;
    }
}
