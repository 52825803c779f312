/* Stand-in for the TopOn (AnyThink) SDK: an ad service, not rebuilt. A network's native ad, with its events. */
package com.anythink.nativead.unitgroup.api;

import android.view.View;

import com.anythink.core.api.BaseAd;

public abstract class CustomNativeAd extends BaseAd {
    public int clicks;
    public int impressions;
    public int dislikes;

    public View getAdMediaView(Object... objects) {
        return null;
    }

    public boolean isNativeExpress() {
        return false;
    }

    public void notifyAdClicked() {
        clicks++;
    }

    public void notifyAdImpression() {
        impressions++;
    }

    public void notifyAdDislikeClick() {
        dislikes++;
    }
}
