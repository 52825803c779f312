/*
 * Stand-in for the TopOn (AnyThink) splash ad: an ad service, not rebuilt. A placement listed in the stand-in's
 * data file loads; its ad is a plain text view that dismisses itself after the entry's "duration" (ms).
 */
package com.anythink.splashad.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.ATPlacementData;
import com.anythink.core.api.AdError;

import org.json.JSONObject;

import java.util.Map;

public class ATSplashAd {
    private final String placementId;
    private final ATSplashExListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private JSONObject loaded;

    /**
     * context, defaultAdSourceConfig and fetchAdTimeout are ignored in this stub, so no load ever
     * times out and onAdLoaded always gets false. TopOn reports a load that outlasts the timeout.
     */
    public ATSplashAd(Context context, String placementId, String defaultAdSourceConfig, ATSplashExListener listener, int fetchAdTimeout) {
        this.placementId = placementId;
        this.listener = listener;
    }

    public static void checkSplashDefaultConfigList(Context context, String placementId, Map<String, Object> localExtra) {
    }

    /**
     * Dropped in this stub; TopOn passes local extras on to the ad sources.
     */
    public void setLocalExtra(Map<String, Object> localExtra) {
    }

    public boolean isAdReady() {
        return loaded != null;
    }

    public void loadAd() {
        final JSONObject placement = ATPlacementData.find(placementId, "splash");
        handler.post(() -> {
            if (placement == null) {
                listener.onNoAdError(new AdError("4001", "no fill for " + placementId));
            } else {
                loaded = placement;
                listener.onAdLoaded(false);
            }
        });
    }

    public void show(Activity activity, ViewGroup container) {
        if (loaded == null) {
            return;
        }
        final TextView view = new TextView(activity);
        view.setText(loaded.optString("text"));
        container.addView(view);
        final ATAdInfo info = new ATAdInfo(placementId);
        view.setOnClickListener(v -> listener.onAdClick(info));
        listener.onAdShow(info);
        handler.postDelayed(() -> {
            container.removeView(view);
            listener.onAdDismiss(info, new ATSplashAdExtraInfo());
        }, loaded.optLong("duration", 3000));
        loaded = null;
    }

    public void onDestory() {
        handler.removeCallbacksAndMessages(null);
    }
}
