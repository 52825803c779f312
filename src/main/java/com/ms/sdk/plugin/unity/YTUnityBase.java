/*
 * Keeps one protected Activity reference: setActivity stores it, and delActivity resets it to
 * null.
 */
package com.ms.sdk.plugin.unity;

import android.app.Activity;

public class YTUnityBase {
    protected String TAG = "YTUnityBase";
    protected Activity activity = null;

    public void setActivity(Activity act) {
        activity = act;
    }

    public void delActivity() {
        activity = null;
    }
}
