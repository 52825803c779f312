/* Stand-in for the TopOn (AnyThink) SDK's entry point: an ad service, not rebuilt. No EU traffic here. */
package com.anythink.core.api;

import android.content.Context;
import android.util.Log;

public class ATSDK {
    public static void init(Context context, String appId, String appKey) {
        Log.i("ATSDK", "init " + appId);
    }

    public static void checkIsEuTraffic(Context context, NetTrafficeCallback callback) {
        callback.onResultCallback(false);
    }

    public static int getGDPRDataLevel(Context context) {
        return 0;
    }

    public static void showGdprAuth(Context context, ATGDPRAuthCallback callback) {
        callback.onPageLoadFail();
    }
}
