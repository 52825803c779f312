/*
 * Stand-in for the OfferToro SDK: an ad (offer wall) service, not rebuilt. Init succeeds when an app id and a secret
 * were configured; the offer wall is a plain dialog that reports opened, and closed when it is dismissed.
 */
package com.offertoro.sdk.sdk;

import android.app.Activity;
import android.app.Dialog;
import android.widget.TextView;

import com.offertoro.sdk.OTOfferWallSettings;
import com.offertoro.sdk.interfaces.OfferWallListener;

public class OffersInit {
    private static final OffersInit instance = new OffersInit();
    private OfferWallListener listener;

    public static OffersInit getInstance() {
        return instance;
    }

    public void setOfferWallListener(OfferWallListener listener) {
        this.listener = listener;
    }

    public void create(Activity activity) {
        if (OTOfferWallSettings.getInstance().isConfigured()) {
            listener.onOTOfferWallInitSuccess();
        } else {
            listener.onOTOfferWallInitFail("app id or secret key is empty");
        }
    }

    public void showOfferWall(Activity activity) {
        Dialog wall = new Dialog(activity);
        TextView text = new TextView(activity);
        text.setText("OfferToro offer wall");
        wall.setContentView(text);
        wall.setOnDismissListener(dialog -> listener.onOTOfferWallClosed());
        wall.show();
        listener.onOTOfferWallOpened();
    }
}
