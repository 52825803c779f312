/*
 * Shows a splash ad already loaded through RXSDKBridge. onCreate looks up the ad and the bridge
 * listener by the unit_id intent extra. It installs an event listener that logs each event and
 * forwards it to the bridge listener as strings, then sets the ad's splash view as content. The
 * activity finishes itself when the ad is not found, fails to show, or is dismissed.
 */
package com.alrebex.bridge;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.NonNull;

import com.alrebex.RXError;
import com.alrebex.out.RXAdInfo;
import com.alrebex.out.splash.RXSplashAd;
import com.alrebex.out.splash.RXSplashEventListener;

/**
 * 承载桥接层开屏广告的页面，开屏结束后关闭
 */
public class RXSplashBridgeActivity extends Activity {
    private static final String LOG_TAG = "RXSDKBridge";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final String unitId = getIntent().getStringExtra("unit_id");
        // With no unit_id extra the lookup is skipped; either way a null ad closes the page at
        // once.
        final RXSplashAd splashAd = unitId == null ? null : RXSDKBridge.getSplashAd(unitId);
        if (splashAd == null) {
            Log.i(LOG_TAG, "RXSDK splash has not been loaded, please load first!");
            finish();
            return;
        }
        // May be null; events are then only logged.
        final RXBridgeSplashListener listener = RXSDKBridge.getSplashListener(unitId);
        // Installed before getSplashView is called, so it is already in place when the splash view
        // is created.
        splashAd.setEventListener(new RXSplashEventListener() {
            @Override
            public void onShowSuccess(@NonNull RXAdInfo adInfo) {
                Log.i(LOG_TAG, "RXSDK splash on show success");
                if (listener != null) {
                    listener.onShowSuccess(adInfo.getAdInfoString());
                }
            }

            @Override
            public void onShowFailure(@NonNull RXAdInfo adInfo, @NonNull RXError error) {
                Log.i(LOG_TAG, "RXSDK splash on show fail, error " + error);
                if (listener != null) {
                    // The bridge receives the error's message text rather than the error object.
                    listener.onShowFailure(adInfo.getAdInfoString(), error.getMsg());
                }
                finish();
            }

            @Override
            public void onClick(@NonNull RXAdInfo adInfo) {
                Log.i(LOG_TAG, "RXSDK splash on click");
                if (listener != null) {
                    // A click only forwards the event; the page stays open.
                    listener.onClick(adInfo.getAdInfoString());
                }
            }

            @Override
            public void onDismiss(@NonNull RXAdInfo adInfo) {
                Log.i(LOG_TAG, "RXSDK splash on dismiss");
                if (listener != null) {
                    listener.onDismiss(adInfo.getAdInfoString());
                }
                // Dismissal ends the splash, so the page closes along with it.
                finish();
            }
        });
        setContentView(splashAd.getSplashView(this));
    }
}
