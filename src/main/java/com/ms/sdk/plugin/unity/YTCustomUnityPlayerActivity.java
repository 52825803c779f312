/*
 * Hosts the Unity game and, when the player presses Back on the game's main view, shows a bottom
 * dialog holding a native ad and an exit button. One native ad request is kept loading from
 * creation. showAlert inflates the dialog views, then showAd fills them with the cached ad.
 * Dismissing the dialog destroys the shown ad and requests a new one, so each Back press can show
 * a fresh ad. The exit button, the Back check and the button text all go through the YTSDKUnitySdk
 * singleton.
 */
package com.ms.sdk.plugin.unity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.ATAdSourceStatusListener;
import com.anythink.core.api.AdError;
import com.anythink.nativead.api.ATNative;
import com.anythink.nativead.api.ATNativeAdView;
import com.anythink.nativead.api.ATNativeDislikeListener;
import com.anythink.nativead.api.ATNativeEventExListener;
import com.anythink.nativead.api.ATNativeNetworkListener;
import com.anythink.nativead.api.ATNativePrepareExInfo;
import com.anythink.nativead.api.ATNativePrepareInfo;
import com.anythink.nativead.api.NativeAd;
import com.ms.sdk.plugin.unity.impl.YTSDKUnitySdk;
import com.unity3d.player.R;
import com.unity3d.player.UnityPlayerActivity;

public class YTCustomUnityPlayerActivity extends UnityPlayerActivity {
    private static final String TAG = YTCustomUnityPlayerActivity.class.getSimpleName();

    /**
     * Set in onCreate so other code can reach the running activity; holds the latest created
     * instance.
     */
    private static YTCustomUnityPlayerActivity sInstance;

    public static YTCustomUnityPlayerActivity getInstance() {
        return sInstance;
    }

    private ATNative mATNative;

    private NativeAd mNativeAd;

    /**
     * The dialog is static so the ad's close listener and onDestroy can reach it; each Back press
     * replaces it with a new dialog.
     */
    public static AlertDialog.Builder builder;

    public static AlertDialog alert;

    private ATNativePrepareInfo mNativePrepareInfo;


    private View mPanel;

    private View mSelfRenderView;

    final String placementId = "b6380df4db9144";

    private ATNativeAdView mATNativeAdView;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        sInstance = this;
        // Starts loading at once so an ad is likely cached by the time the player first presses
        // Back.
        loadAd();
    }


    /**
     * Builds a new loader each call, dropping the previous one, then requests an ad for the fixed
     * placement; the listeners only log.
     */
    private void loadAd() {
        mATNative = new ATNative(this, placementId, new ATNativeNetworkListener() {
            @Override
            public void onNativeAdLoaded() {
                Log.i(TAG, "onNativeAdLoaded");
            }

            @Override
            public void onNativeAdLoadFail(AdError adError) {
                Log.i(TAG, "onNativeAdLoadFail, " + adError.getFullErrorInfo());
            }
        });

        mATNative.setAdSourceStatusListener(new ATAdSourceStatusListener() {
            @Override
            public void onAdSourceBiddingAttempt(ATAdInfo atAdInfo) {
                Log.i(TAG, "onAdSourceBiddingAttempt: " + atAdInfo.toString());
            }

            @Override
            public void onAdSourceBiddingFilled(ATAdInfo atAdInfo) {
                Log.i(TAG, "onAdSourceBiddingFilled: " + atAdInfo.toString());
            }

            @Override
            public void onAdSourceBiddingFail(ATAdInfo atAdInfo, AdError adError) {
                Log.i(TAG, "onAdSourceBiddingFail Info: " + atAdInfo.toString());
                Log.i(TAG, "onAdSourceBiddingFail error: " + adError.getFullErrorInfo());
            }

            @Override
            public void onAdSourceAttempt(ATAdInfo atAdInfo) {
                Log.i(TAG, "onAdSourceAttempt: " + atAdInfo.toString());
            }

            @Override
            public void onAdSourceLoadFilled(ATAdInfo atAdInfo) {
                Log.i(TAG, "onAdSourceLoadFilled: " + atAdInfo.toString());
            }

            @Override
            public void onAdSourceLoadFail(ATAdInfo atAdInfo, AdError adError) {
                Log.i(TAG, "onAdSourceLoadFail Info: " + atAdInfo.toString());
                Log.i(TAG, "onAdSourceLoadFail error: " + adError.getFullErrorInfo());
            }
        });
        mATNative.makeAdRequest();
    }

    /**
     * Returns whether an ad is cached, and as a side effect starts a new request when the loader
     * is neither ready nor busy loading.
     */
    private boolean isAdReady() {
        boolean isReady = mATNative.checkAdStatus().isReady();
        boolean isLoading = mATNative.checkAdStatus().isLoading();

        Log.i(TAG, "isAdReady: " + isReady + " isLoading: " + isLoading);

        if (!isReady && !isLoading) {
            loadAd();
        }

        return isReady;
    }

    private void destroyAd() {
        if (mNativeAd != null) {
            mNativeAd.destory();
            mNativeAd = null;
        }
    }

    /**
     * Needs mPanel, mATNativeAdView and mSelfRenderView already taken from the inflated layout, so
     * showAlert must bind them before calling this. If the loader has no ad yet, nothing is
     * rendered and the views keep their layout state.
     */
    private void showAd() {

        NativeAd nativeAd = mATNative.getNativeAd();
        if (nativeAd != null) {
            // The previous ad is released before it is replaced, so only one ad object is held at
            // a time.
            if (mNativeAd != null) {
                mNativeAd.destory();
            }

            mNativeAd = nativeAd;

            nativeAd.setNativeEventListener(new ATNativeEventExListener() {
                @Override
                public void onDeeplinkCallback(ATNativeAdView atNativeAdView, ATAdInfo atAdInfo, boolean isSuccess) {
                    Log.i(TAG, "onDeeplinkCallback:" + atAdInfo.toString() + "--status:" + isSuccess);
                }

                @Override
                public void onAdImpressed(ATNativeAdView view, ATAdInfo entity) {
                    Log.i(TAG, "native ad onAdImpressed:\n" + entity.toString());
                }

                @Override
                public void onAdClicked(ATNativeAdView view, ATAdInfo entity) {
                    Log.i(TAG, "native ad onAdClicked:\n" + entity.toString());
                }

                @Override
                public void onAdVideoStart(ATNativeAdView view) {
                    Log.i(TAG, "native ad onAdVideoStart");
                }

                @Override
                public void onAdVideoEnd(ATNativeAdView view) {
                    Log.i(TAG, "native ad onAdVideoEnd");
                }

                @Override
                public void onAdVideoProgress(ATNativeAdView view, int progress) {
                    Log.i(TAG, "native ad onAdVideoProgress:" + progress);
                }
            });

            mNativeAd.setDislikeCallbackListener(new ATNativeDislikeListener() {
                @Override
                public void onAdCloseButtonClick(ATNativeAdView view, ATAdInfo entity) {
                    Log.i(TAG, "native ad onAdCloseButtonClick");
                    // The ad's own close button shuts the whole dialog, which in turn triggers the
                    // reload in the dismiss listener.
                    alert.dismiss();
                }
            });

            // Clears what an earlier ad left in the container before rendering the new one.
            mATNativeAdView.removeAllViews();


            mNativePrepareInfo = null;

            try {
                mNativePrepareInfo = new ATNativePrepareExInfo();
                // Self-rendered ads need their material bound into our own layout first; express
                // ads bring their own view, so no layout is passed.
                if (!(mNativeAd.isNativeExpress())) {
                    SelfRenderViewUtil.bindSelfRenderView(this, mNativeAd.getAdMaterial(), mSelfRenderView, mNativePrepareInfo);
                    mNativeAd.renderAdContainer(mATNativeAdView, mSelfRenderView);
                } else {
                    mNativeAd.renderAdContainer(mATNativeAdView, null);
                }
            } catch (Exception e) {
                Log.e(TAG, "bind native ad view fail", e);
                // On a bind failure the ad is not prepared and the views are not made visible.
                return;
            }

            // Registers the container with the prepare info so the SDK can track impressions and
            // clicks on it.
            mNativeAd.prepare(mATNativeAdView, mNativePrepareInfo);
            mATNativeAdView.setVisibility(View.VISIBLE);
            mPanel.setVisibility(View.VISIBLE);
        }

    }

    private void showAlert() {

        final View inflateView = LayoutInflater.from(this).inflate(R.layout.layout_native_self, null);
        mPanel = inflateView.findViewById(R.id.rl_panel);
        mATNativeAdView = inflateView.findViewById(R.id.native_ad_view);
        mSelfRenderView = inflateView.findViewById(R.id.native_selfrender_view);
        // Kept hidden until the dialog is showing; onShow and the final lines turn it visible
        // again.
        inflateView.setVisibility(View.GONE);

        showAd();
        Button button = inflateView.findViewById(R.id.bt_exit_game);
        // The text comes from the last language set through changeCurrentLanguageConfig, English
        // by default.
        button.setText(YTSDKUnitySdk.getInstance().getCurrentExitGameLanguage());
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i("", "这里杀游戏进程退出游戏!");
                YTSDKUnitySdk.getInstance().exit();
            }
        });

        alert = new AlertDialog.Builder(this, R.style.Dialog_No_border).setView(inflateView).create();

        alert.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                inflateView.setVisibility(View.VISIBLE);
            }
        });

        final Window window = alert.getWindow();

        alert.getWindow().setGravity(Gravity.BOTTOM);

        // Each dismissal, whether by the close button, the Back key or a tap outside, frees the
        // shown ad and requests a new one for the next dialog.
        alert.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                Log.i("", "弹窗关闭了,需要重新加载广告!");
                destroyAd();
                loadAd();
            }
        });

        alert.show();
        alert.setCanceledOnTouchOutside(true);
        // Window settings are applied after show(). The gravity ends as BOTTOM: setGravity(CENTER)
        // is written into the attributes, then attributes.gravity = BOTTOM overrides it, with full
        // width and content height.
        if (window != null) {
            window.setBackgroundDrawableResource(android.R.color.transparent);
            window.setGravity(Gravity.CENTER);
            WindowManager.LayoutParams attributes = window.getAttributes();
            attributes.width = WindowManager.LayoutParams.MATCH_PARENT;
            attributes.height = WindowManager.LayoutParams.WRAP_CONTENT;
            attributes.gravity = Gravity.BOTTOM;
            window.setAttributes(attributes);
            //设置window内部view的padding为0
            window.getDecorView().setPadding(0, 0, 0, 0);
        }
        inflateView.setVisibility(View.VISIBLE);
        // Runs last, so the gray background replaces the transparent one set above.
        alert.getWindow().setBackgroundDrawableResource(android.R.color.darker_gray);
    }

    public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
        // Back opens the exit dialog only while the game reports it is on its main view; otherwise
        // the key goes to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && YTSDKUnitySdk.getInstance().getCurrentInMainViewState()) {
            showAlert();
            return true;
        }
        return super.onKeyDown(keyCode, keyEvent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The dismiss listener is removed first so closing the dialog here does not start a new ad
        // request while the activity is being torn down.
        if (alert != null) {
            alert.setOnDismissListener(null);
            alert.dismiss();
            alert = null;
        }
        destroyAd();
        if (mATNative != null) {
            mATNative.setAdListener(null);
            mATNative.setAdSourceStatusListener(null);
        }
    }

    @Override
    protected void onPause() {
        // Forwards the lifecycle to the ad so it can pause and resume playback.
        if (mNativeAd != null) {
            mNativeAd.onPause();
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        if (mNativeAd != null) {
            mNativeAd.onResume();
        }
        super.onResume();
    }
}
