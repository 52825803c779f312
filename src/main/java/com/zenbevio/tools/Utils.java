/*
 * Static helpers that reach system services through the shared ToolsApplication.context, so that
 * field must be set before any call: copying text to the clipboard, reading a country code from
 * the locale or the mobile network, reading the time zone offset in whole hours, and starting or
 * stopping vibration.
 */
package com.zenbevio.tools;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Vibrator;
import android.telephony.TelephonyManager;

import java.util.Locale;
import java.util.TimeZone;

public class Utils {
    public static void CopyTextToClipboard(String str) {
        ClipData clip = ClipData.newPlainText("", str);
        ClipboardManager cmb = (ClipboardManager)ToolsApplication.context.getSystemService(Context.CLIPBOARD_SERVICE);
        cmb.setPrimaryClip(clip);
    }

    /*！！！！！！！！！！！！！！！！！！！！！！！！！！！！！！！!!!!!!!!!！！！！！！！！！
     !!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!
        设备的国家需要RealGetCountry，此方法的结果不正确。
     !!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!*/
    public static String getCountry() {
        Locale locale = ToolsApplication.context.getResources().getConfiguration().locale;
        return locale.getCountry();
    }

    public static String RealGetCountry() {
        TelephonyManager tm = (TelephonyManager) ToolsApplication.context.getSystemService(Context.TELEPHONY_SERVICE);
        if (tm == null) {
            return null;
        }
        // Country of the mobile network the device is registered on, which can differ from the
        // locale country that getCountry reads.
        return tm.getNetworkCountryIso();
    }

    public static int getZone() {
        TimeZone tz = TimeZone.getDefault();
        // Raw offset ignores daylight saving, and integer division truncates toward zero, so +5:30
        // (19800000 ms) gives 5 and -3:30 gives -3.
        int rawOffsetInHr = tz.getRawOffset() / (60 * 60 * 1000);
        return rawOffsetInHr;
    }

    public static void openShake(int time) {
        //获取系统震动服务
        Vibrator vib = (Vibrator)ToolsApplication.context.getSystemService(Context.VIBRATOR_SERVICE);
        //震动，参数是震动时间，单位是毫秒
        vib.vibrate(time);
    }

    public static void closeShake() {
        //获取系统震动服务
        Vibrator vib = (Vibrator)ToolsApplication.context.getSystemService(Context.VIBRATOR_SERVICE);
        //停止震动
        vib.cancel();
    }
}
