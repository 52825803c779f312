/*
 * Rejects calls on the main thread. It then looks up the Play Store package, which throws
 * NameNotFoundException when that package is absent, before DeviceUtil reads the id.
 */
package com.ms.sdk.plugin.unity;

import android.content.Context;
import android.os.Looper;

import com.alrebex.rcommonlib.utils.DeviceUtil;

/**
 * 通过 Google Play 服务获取广告 id（GAID），不可在主线程调用
 */
public class YTAdvertisingIdClient {

    public static String getGoogleAdId(Context context) throws Exception {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw new IllegalStateException("Cannot be called from the main thread");
        }
        context.getPackageManager().getPackageInfo("com.android.vending", 0);
        return DeviceUtil.readGoogleAdId(context);
    }
}
