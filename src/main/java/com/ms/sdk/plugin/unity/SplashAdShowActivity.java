/*
 * Shows a splash ad at launch and then starts YTCustomUnityPlayerActivity. When the no-ads state
 * is "True", onCreate goes straight to the game. Otherwise it checks for EU traffic, may show the
 * GDPR consent page, and calls initSplashAd on every outcome. initSplashAd reports the package
 * signature, the Android ID and, on a background thread, the Google advertising ID to
 * YTSDKUnitySdk before loading or showing the ad. The no-fill, load-timeout and dismiss callbacks
 * all lead to jumpToMainActivity, which hasHandleJump limits to a single start and finish.
 */
package com.ms.sdk.plugin.unity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.ATGDPRAuthCallback;
import com.anythink.core.api.ATNetworkConfirmInfo;
import com.anythink.core.api.ATSDK;
import com.anythink.core.api.AdError;
import com.anythink.core.api.NetTrafficeCallback;
import com.anythink.splashad.api.ATSplashAd;
import com.anythink.splashad.api.ATSplashAdExtraInfo;
import com.anythink.splashad.api.ATSplashExListener;
import com.ms.sdk.plugin.unity.impl.YTSDKUnitySdk;
import com.pmg.pmg;
import com.unity3d.player.R;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class SplashAdShowActivity extends Activity implements ATSplashExListener {

    private static final String TAG = SplashAdShowActivity.class.getSimpleName();


    FrameLayout container;
    ATSplashAd splashAd;
    /**
     * Set once the jump to the game has begun; it blocks a second start and keeps a late-loading
     * ad from being shown afterwards.
     */
    boolean hasHandleJump = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        pmg.Start(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash_ad_show);
        // The comparison is exact and case-sensitive, so only the string "True" skips ads; null or
        // any other value goes to the ad flow.
        if ("True".equals(YTSDKUnitySdk.getInstance().getIsNoAdsState())){
            // 去广告，直接进主游戏
            jumpToMainActivity();
        } else {
            // 欧盟流量且GDPR等级为2时先弹出授权页，之后再加载开屏广告
            ATSDK.checkIsEuTraffic(getApplicationContext(), new NetTrafficeCallback() {
                @Override
                public void onResultCallback(boolean isEUTraffic) {
                    // Consent is requested only for EU traffic at GDPR data level 2; every branch,
                    // including consent-page failure and a failed traffic check, still ends in
                    // initSplashAd.
                    if (isEUTraffic && ATSDK.getGDPRDataLevel(SplashAdShowActivity.this.getApplicationContext()) == 2) {
                        ATSDK.showGdprAuth(SplashAdShowActivity.this.getApplicationContext(), new ATGDPRAuthCallback(){
                            @Override
                            public void onAuthResult(int result) {
                                initSplashAd();
                            }
                            @Override
                            public void onPageLoadFail() {
                                initSplashAd();
                            }
                        });
                    } else {
                        initSplashAd();
                    }
                }

                @Override
                public void onErrorCallback(String errorMsg) {
                    initSplashAd();
                }
            });

            //初始化
            ATSDK.init(this, "YOUR_APP_ID", "YOUR_APP_KEY");
        }
    }

    /**
     * 获取当前包签名的 SHA1 指纹（十六进制大写，以冒号分隔）。
     *
     * @param context
     * @return 签名指纹，获取失败时返回 null
     */
    private String getSHA1Signature(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            // Only the first signing certificate is hashed.
            byte[] cert = packageInfo.signatures[0].toByteArray();
            MessageDigest md = MessageDigest.getInstance("SHA1");
            byte[] publicKey = md.digest(cert);
            StringBuilder hexString = new StringBuilder();
            for (int i = 0; i < publicKey.length; i++) {
                // Masking to 0..255 keeps negative bytes from sign-extending, and single digits
                // are zero-padded: bytes 0x0A and 0xFF give "0A:FF:", with a trailing colon.
                String appendString = Integer.toHexString(0xFF & publicKey[i]).toUpperCase(Locale.US);
                if (appendString.length() == 1)
                    hexString.append("0");
                hexString.append(appendString);
                hexString.append(":");
            }
            return hexString.toString();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        // Reached only after a caught lookup or algorithm error; any other exception propagates.
        return null;
    }

    private static String getAndroidId(Context context){
        //获取ANDROID_ID
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }


    private void initAdid() {
        // The advertising ID is read off the calling thread; shutdown after execute lets the
        // queued task finish before the thread is released. A failure is only printed and leaves
        // the stored ID unchanged.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    String googleAdId = YTAdvertisingIdClient.getGoogleAdId(SplashAdShowActivity.this.getApplicationContext());
                    YTSDKUnitySdk.getInstance().updateGid(googleAdId);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        executor.shutdown();
    }

    private void initSplashAd() {
        YTSDKUnitySdk.getInstance().updatePkgSign(getSHA1Signature(getApplicationContext()));
        YTSDKUnitySdk.getInstance().updateAndroidID(getAndroidId(getApplicationContext()));
        initAdid();
        container = findViewById(R.id.splash_ad_container);

        // The container's raw layout-param width and height go into the local extras; these may be
        // the MATCH_PARENT or WRAP_CONTENT constants rather than pixel sizes.
        ViewGroup.LayoutParams params = container.getLayoutParams();

        splashAd = new ATSplashAd(this, "YOUR_SPLASH_PLACEMENT_ID", null, this, 5000);
        Map<String, Object> localMap = new HashMap<>();
        localMap.put("key_width", params.width);
        localMap.put("key_height", params.height);
        splashAd.setLocalExtra(localMap);
        // A cached ad is shown at once; otherwise loading starts and onAdLoaded shows the ad when
        // it arrives.
        if (splashAd.isAdReady()) {
            Log.i(TAG, "SplashAd is ready to show.");
            splashAd.show(this, container);
        } else {
            Log.i(TAG, "SplashAd isn't ready to show, start to request.");
            splashAd.loadAd();
        }

        ATSplashAd.checkSplashDefaultConfigList(this, "YOUR_SPLASH_PLACEMENT_ID", null);
    }


    @Override
    public void onDeeplinkCallback(ATAdInfo adInfo, boolean isSuccess) {
        Log.i(TAG, "onDeeplinkCallback:" + adInfo.toString() + "--status:" + isSuccess);

    }

    @Override
    public void onDownloadConfirm(Context context, ATAdInfo adInfo, ATNetworkConfirmInfo networkConfirmInfo) {
    }

    @Override
    public void onAdLoaded(boolean isTimeout) {
        Log.i(TAG, "onAdLoaded---------");
        // Skips showing when the activity has already jumped away, for example after
        // onAdLoadTimeout.
        if (!hasHandleJump) {
            splashAd.show(this, container);
        }
    }

    @Override
    public void onNoAdError(AdError adError) {
        Log.i(TAG, "onNoAdError---------:" + adError.getFullErrorInfo());
        jumpToMainActivity();
    }

    @Override
    public void onAdLoadTimeout() {
        jumpToMainActivity();
    }


    @Override
    public void onAdDismiss(ATAdInfo entity, ATSplashAdExtraInfo splashAdExtraInfo) {
        Log.i(TAG, "onAdDismiss:" + "\n");
        jumpToMainActivity();
    }


    @Override
    public void onAdShow(ATAdInfo entity) {
        Log.i(TAG, "onAdShow:\n" + entity.toString());
    }

    @Override
    public void onAdClick(ATAdInfo entity) {
        Log.i(TAG, "onAdClick:\n" + entity.toString());
    }

    public void jumpToMainActivity() {
        // Timeout, no-fill and dismiss can each call this, but the guard starts the game and
        // finishes this activity only once.
        if (!hasHandleJump) {
            hasHandleJump = true;
            Intent intent = new Intent(this, YTCustomUnityPlayerActivity.class);
            startActivity(intent);
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // splashAd stays null when ads were skipped, so it is released only if initSplashAd ran.
        if (splashAd != null) {
            splashAd.onDestory();
        }
    }
}
