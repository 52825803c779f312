/* Small working replacement for NoHttp, which the SDK ships repackaged and no registry serves: HttpURLConnection. */
package com.alrebex.rcommonlib.nohttp;

import android.content.Context;

public class NoHttp {

    /** HttpURLConnection needs no setup. */
    public static void initialize(Context context) {
    }
}
