/* Stand-in for the TopOn (AnyThink) SDK: an ad service, not rebuilt. The material of a placement in its data file. */
package com.anythink.nativead.api;

import android.graphics.Bitmap;
import android.view.View;

import org.json.JSONObject;

public class ATNativeMaterial {
    private final JSONObject data;

    public ATNativeMaterial(JSONObject data) {
        this.data = data;
    }

    public String getTitle() {
        return data.optString("title");
    }

    public String getDescriptionText() {
        return data.optString("text");
    }

    public String getCallToActionText() {
        return data.optString("cta");
    }

    public String getIconImageUrl() {
        return data.optString("icon");
    }

    public String getMainImageUrl() {
        return data.optString("image");
    }

    public String getAdFrom() {
        return data.optString("advertiser");
    }

    public String getAdChoiceIconUrl() {
        return "";
    }

    public View getAdIconView() {
        return null;
    }

    public View getAdMediaView(Object... objects) {
        return null;
    }

    /**
     * Fixed at 0 in this stub, as is the height; TopOn passes on the main image size that the ad
     * network gives.
     */
    public int getMainImageWidth() {
        return 0;
    }

    public int getMainImageHeight() {
        return 0;
    }

    public Bitmap getAdLogo() {
        return null;
    }
}
