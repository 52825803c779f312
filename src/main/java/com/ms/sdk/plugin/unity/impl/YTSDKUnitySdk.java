/*
 * Holds process-wide state that the Unity side pushes in and the activity reads back: device and
 * package identifiers, the main-view flag, the no-ads flag and the localized exit-button text. The
 * no-ads flag and the language name are stored as strings in the "setting" shared preferences.
 * Exiting is handed to a callback registered through setQuikCallBack, which the activity's exit
 * button and the delayed exit both invoke.
 */
package com.ms.sdk.plugin.unity.impl;

import android.content.SharedPreferences;
import android.os.Handler;
import android.util.Log;

import com.ms.sdk.plugin.unity.IMsCallBack;
import com.ms.sdk.plugin.unity.TopOnUnityApplication;
import com.ms.sdk.plugin.unity.YTUnityBase;

import java.util.Locale;

public class YTSDKUnitySdk extends YTUnityBase {
    private static YTSDKUnitySdk instance = null;
    private IMsCallBack exitCallBack;


    /**
     * Creates the single instance on the first call and returns the same one afterwards.
     */
    public static YTSDKUnitySdk getInstance() {
        if (instance == null) {
            instance = new YTSDKUnitySdk();
        }
        return instance;
    }

    private YTSDKUnitySdk() {
        // TAG is inherited from YTUnityBase and is set here for this class.
        TAG = "YTSDKUnitySdk";
    }


    private String pkgSign = "";


    private String androidId = "";

    private String gid = "";


    /**
     * Shown on the activity's exit button; replaced by changeCurrentLanguageConfig.
     */
    private String currentExitGameLanguage = "Click again to exit";

    public void updatePkgSign(String str) { this.pkgSign = str; }

    public void updateAndroidID(String str) {
        this.androidId = str;
    }

    public void updateGid(String str) {
        this.gid = str;
    }

    public String getPkgSign() {
        return this.pkgSign;
    }


    public String getGID() {
        return this.gid;
    }


    public String getCountry() {
        // Region code of the default locale, e.g. "US"; this can be empty when the locale has no
        // region.
        return Locale.getDefault().getCountry();
    }

    public String getAndroidId() {
        return this.androidId;
    }

    public String getCurrentExitGameLanguage() {
        return currentExitGameLanguage;
    }

    private boolean isNavMainView = false;

    public void showAlert() {
        // new Handler() binds to the calling thread's Looper, so this must run on a thread that
        // has one. After 10000 ms it calls the exit callback, then kills the process.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                YTSDKUnitySdk.getInstance().exit();
                android.os.Process.killProcess(android.os.Process.myPid());
                System.exit(0);
            }
        }, 10000);
    }

    public void updateCurrentInMainViewState(String isInMain) {
        // Boolean.parseBoolean gives true only for "true" in any case; any other text, including
        // null, gives false.
        isNavMainView = Boolean.parseBoolean(isInMain);
    }

    public boolean getCurrentInMainViewState() {
        return isNavMainView;
    }

    public void updateNoAdState(String isNoAdStr) {
        Log.i("", "update isNoAdStr: " + isNoAdStr);

        // Mode 0 is MODE_PRIVATE; commit writes synchronously before returning.
        SharedPreferences sharedPreferences = TopOnUnityApplication.getInstance().getApplicationContext().getSharedPreferences("setting", 0);
        if (sharedPreferences != null) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString("isNoAdStr", isNoAdStr);
            editor.commit();
        }
    }

    public String getIsNoAdsState() {

        SharedPreferences sharedPreferences = TopOnUnityApplication.getInstance().getApplicationContext().getSharedPreferences("setting", 0);
        // The flag stays a string; when nothing was stored, "False" is returned.
        String isNoAdStr = "False";
        if (sharedPreferences != null) {
            isNoAdStr = sharedPreferences.getString("isNoAdStr", isNoAdStr);
        }
        Log.i("", "get isNoAdStr: " + isNoAdStr);
        return isNoAdStr;
    }

    /**
     * language must be non-null, since a switch on a null String throws NullPointerException.
     */
    public void changeCurrentLanguageConfig(String language) {

        Log.i("", "lan: " + language);
        SharedPreferences sharedPreferences = TopOnUnityApplication.getInstance().getApplicationContext().getSharedPreferences("setting", 0);
        if (sharedPreferences != null) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString("language", language);
            editor.commit();
        } else {
            language = sharedPreferences.getString("language", "");
        }

        // The name is first mapped to an index, then the index to text. For example, "French"
        // gives 1 and then "Cliquez à nouveau pour sortir"; an unlisted name keeps -1 and falls to
        // the English default.
        int type = -1;
        switch (language) {
            case "English": //英文，ISO 639-1代码：en
                type = 8;
                break;
            case "German": //德语，ISO 639-1代码：de
                type = 0;
                break;
            case "Japanese": //日语，ISO 639-1代码：ja
                type = 2;
                break;
            case "ChineseTraditional": // 繁体中文，ISO 639-1代码: zh-Hant
                type = 3;
                break;
            case "Vietnamese": // 越南语，ISO 639-1代码: vi
                type = 4;
                break;
            case "Thai": // 泰语，ISO 639-1代码: th
                type = 5;
                break;
            case "Indonesian": // 印尼语，ISO 639-1代码: id
                type = 6;
                break;
            case "Portuguese": // 葡萄牙语，ISO 639-1代码: pt
                type = 7;
                break;
            case "French": // 法语，ISO 639-1代码: fr
                type = 1;
                break;
        }

        switch (type) {
            case 0: //德语，ISO 639-1代码：de
                currentExitGameLanguage = "Zum Beenden erneut klicken";
                break;
            case 1: // 法语，ISO 639-1代码: fr
                currentExitGameLanguage = "Cliquez à nouveau pour sortir";
                break;
            case 2: //日语，ISO 639-1代码：ja
                currentExitGameLanguage = "もう一度クリックすると終了します";
                break;
            case 3: // 繁体中文，ISO 639-1代码: zh-Hant
                currentExitGameLanguage = "再次點擊退出";
                break;
            case 4: // 越南语，ISO 639-1代码: vi
                currentExitGameLanguage = "Nhấp lại để thoát";
                break;
            case 5: // 泰语，ISO 639-1代码: th
                currentExitGameLanguage = "คลิกอีกครั้งเพื่ออออก";
                break;
            case 6: //印尼语，ISO 639-1代码：id
                currentExitGameLanguage = "Klik lagi untuk keluar";
                break;
            case 7: // 葡萄牙语，ISO 639-1代码: pt
                currentExitGameLanguage = "Clique novamente para sair";
                break;
            case 8: // 英语，ISO 639-1代码: en
                currentExitGameLanguage = "Click again to exit";
                break;
            default:
                currentExitGameLanguage = "Click again to exit";
                break;

        }
    }

    public void setQuikCallBack(IMsCallBack callBack) {
        this.exitCallBack = callBack;
    }

    /**
     * setQuikCallBack must be called first, as the callback is invoked directly with code 0 and
     * two empty strings.
     */
    public void exit() {
        exitCallBack.onCallBack(0, "", "");
    }
}
