/*
 * Exposes an ad SDK to a Unity game through static calls keyed by placement id, and turns each SDK
 * callback into a string-based bridge listener call. Load methods store the returned ad objects in
 * per-format maps, and show, readiness and click methods later look them up there. Bridge
 * listeners must be registered with the set methods before a load or show starts, because each
 * flow reads its listener once at that moment. Banner and native ads are drawn into FrameLayout
 * containers added to the activity's root view on the main thread. Banners reload themselves on a
 * timer held in a shared refresh task.
 */
package com.alrebex.bridge;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.alrebex.RContext;
import com.alrebex.RXError;
import com.alrebex.RXSDK;
import com.alrebex.out.RXAdInfo;
import com.alrebex.out.RXSdkAd;
import com.alrebex.out.banner.RXBannerAd;
import com.alrebex.out.banner.RXBannerEventListener;
import com.alrebex.out.flowicon.FlowConfig;
import com.alrebex.out.flowicon.RXFlowIconAd;
import com.alrebex.out.flowicon.RXFlowIconEventListener;
import com.alrebex.out.interstitial.RXInterstitialAd;
import com.alrebex.out.interstitial.RXInterstitialEventListener;
import com.alrebex.out.nativead.RXNativeAd;
import com.alrebex.out.nativead.RXNativeEventListener;
import com.alrebex.out.nativeicon.RXNativeIconAd;
import com.alrebex.out.nativeicon.RXNativeIconEventListener;
import com.alrebex.out.reward.RXRewardVideoAd;
import com.alrebex.out.reward.RXRewardVideoEventListener;
import com.alrebex.out.splash.RXSplashAd;
import com.unity3d.player.UnityPlayer;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Has only static state and methods, so there is one set of ads, listeners, containers and refresh
 * task for the whole process, shared by all placements.
 */
public final class RXSDKBridge {
    private static final String LOG_TAG = "RXSDKBridge";

    /**
     * Loaded ads, stored under their placement id when a load succeeds. A later successful load
     * for the same id replaces the earlier ad. Because these are ConcurrentHashMaps, a null
     * placement id makes get, put and remove throw NullPointerException rather than return null.
     */
    private static final Map<String, RXSplashAd> splashAds = new ConcurrentHashMap<>();
    private static final Map<String, RXFlowIconAd> flowIconAds = new ConcurrentHashMap<>();
    private static final Map<String, RXNativeIconAd> nativeIconAds = new ConcurrentHashMap<>();
    private static final Map<String, RXRewardVideoAd> rewardVideoAds = new ConcurrentHashMap<>();
    private static final Map<String, RXInterstitialAd> interstitialAds = new ConcurrentHashMap<>();

    /**
     * Bridge listeners registered through the set methods, one per placement id and format.
     * Registering again replaces the previous listener. A null listener cannot be stored, since
     * ConcurrentHashMap rejects null values.
     */
    private static final Map<String, RXBridgeSplashListener> splashListeners = new ConcurrentHashMap<>();
    private static final Map<String, RXBridgeBannerListener> bannerListeners = new ConcurrentHashMap<>();
    private static final Map<String, RXBridgeNativeListener> nativeListeners = new ConcurrentHashMap<>();
    private static final Map<String, RXBridgeFlowIconListener> flowIconListeners = new ConcurrentHashMap<>();
    private static final Map<String, RXBridgeNativeIconListener> nativeIconListeners = new ConcurrentHashMap<>();
    private static final Map<String, RXBridgeRewardVideoListener> rewardVideoListeners = new ConcurrentHashMap<>();
    private static final Map<String, RXBridgeInterstitialListener> interstitialListeners = new ConcurrentHashMap<>();

    /**
     * Created lazily by getSdkAd and reused by the flow icon, interstitial, native icon, reward
     * video and splash loads. Banner and native loads create their own instance instead.
     */
    private static RXSdkAd sharedSdkAd = null;
    /**
     * Posts work onto the main looper, where every view change in this class is made and where the
     * banner refresh task is scheduled.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * The pending banner reload, rebuilt by every showBanner call. Render-fail, show and
     * load-failure callbacks read this field when they fire, so they schedule whichever task is
     * current at that moment.
     */
    private static Runnable bannerRefreshTask = null;
    /**
     * Created once and reused: each native show detaches it, clears it and attaches it again at
     * the new position and size.
     */
    private static FrameLayout nativeContainer;
    /**
     * Stays null until attachBannerContainer runs on the main thread. Once set it is never
     * replaced, so the first showBanner call fixes the banner's position and size for later calls.
     */
    private static FrameLayout bannerContainer;

    /**
     * Routes a click to a loaded native icon. A fresh event listener is installed on every call,
     * so callbacks go to whichever bridge listener is registered now, not the one captured at load
     * time. If nothing is loaded for the id, the call only logs.
     */
    public static void callNativeIconClick(String placementId) {
        final RXBridgeNativeIconListener listener = nativeIconListeners.get(placementId);
        final RXNativeIconAd nativeIconAd = nativeIconAds.get(placementId);
        if (nativeIconAd == null) {
            Log.i(LOG_TAG, "RXSDK native icon is not ready, please load first");
            return;
        }
        // Each event forwards the SDK ad info as a string. The show-failure event also passes the
        // error message.
        nativeIconAd.setRXNativeIconListener(new RXNativeIconEventListener() {
            @Override
            public void onAdShowSuccess(@NonNull RXAdInfo adInfo) {
                Log.i(LOG_TAG, "RXSDK native icon on ad show success");
                if (listener != null) {
                    listener.onAdShowSuccess(adInfo.getAdInfoString());
                }
            }

            @Override
            public void onAdShowFailure(@NonNull RXAdInfo rxAdInfo, @NonNull RXError error) {
                Log.i(LOG_TAG, "RXSDK native icon on ad show fail, error: " + error);
                if (listener != null) {
                    listener.onAdShowFailure(rxAdInfo.getAdInfoString(), error.getMsg());
                }
            }

            @Override
            public void onRefresh(@NonNull RXAdInfo adInfo, String message) {
                Log.i(LOG_TAG, "RXSDK native icon on refresh");
                if (listener != null) {
                    listener.onRefresh(adInfo.getAdInfoString(), message);
                }
            }

            @Override
            public void onClosed(@NonNull RXAdInfo adInfo) {
                Log.i(LOG_TAG, "RXSDK native icon on closed");
                if (listener != null) {
                    listener.onClosed(adInfo.getAdInfoString());
                }
            }

            @Override
            public void onRewarded(@NonNull RXAdInfo adInfo) {
                Log.i(LOG_TAG, "RXSDK native icon on rewarded");
                if (listener != null) {
                    listener.onRewarded(adInfo.getAdInfoString());
                }
            }
        });
        // The listener is set before click so that events raised by the click itself are already
        // forwarded.
        nativeIconAd.click();
    }

    /**
     * Clears and detaches the native container on the main thread. It does nothing when no native
     * ad has ever been shown, which keeps removeNativeViews from running against a null container.
     */
    public static void destroyNative() {
        if (null != nativeContainer) {
            mainHandler.post(RXSDKBridge::removeNativeViews);
        }
    }

    /**
     * Both dismissFlowIcon and hideFlowIcon need a loaded flow icon and only log when there is
     * none. Neither removes the ad from flowIconAds, so a later showFlowIcon can still find it.
     */
    public static void dismissFlowIcon(String placementId) {
        final RXFlowIconAd flowIconAd = flowIconAds.get(placementId);
        if (null == flowIconAd) {
            Log.i(LOG_TAG, "RXSDK flowicon has not been loaded, please load first");
            return;
        }
        flowIconAd.dismiss();
    }

    /**
     * Returns an empty string when no native icon is loaded, so callers cannot tell "not loaded"
     * apart from an empty resource.
     */
    public static String getNativeIconResource(String placementId) {
        final RXNativeIconAd nativeIconAd = nativeIconAds.get(placementId);
        if (null == nativeIconAd) {
            Log.i(LOG_TAG, "RXSDK native icon is not ready, please load first");
            return "";
        }
        return nativeIconAd.getIconResource();
    }

    public static void hideFlowIcon(String placementId) {
        final RXFlowIconAd flowIconAd = flowIconAds.get(placementId);
        if (null == flowIconAd) {
            Log.i(LOG_TAG, "RXSDK flowicon has not been loaded, please load first");
            return;
        }
        flowIconAd.hide();
    }

    /**
     * Starts the SDK and reports the result to initListener on whatever thread the SDK calls back
     * on.
     */
    public static void init(@NonNull String appId, @NonNull final RXBridgeInitListener initListener) {
        RXSDK.INSTANCE.init(appId, new RXSDK.RXSDKInitListener() {
            @Override
            public void onSDKInitSuccess() {
                Log.i(LOG_TAG, "RXSDK init success");
                initListener.onSDKInitSuccess();
            }

            @Override
            public void onSDKInitFailure(@Nullable RXError error) {
                // The SDK may report failure with a null error, so a fixed message is sent in that
                // case and the bridge listener always receives non-null text.
                String errMsg = "init fail, no error msg";
                if (null != error) {
                    errMsg = error.getMsg();
                }
                Log.i(LOG_TAG, "RXSDK init fail, error " + errMsg);
                initListener.onSDKInitFailure(errMsg);
            }
        });
    }

    /**
     * Returns false both when nothing is loaded and when the stored ad reports not ready. The ad
     * leaves the map once it shows or fails to show, so this turns false again after each show
     * attempt.
     */
    public static boolean isInterstitialReady(String placementId) {
        final RXInterstitialAd interstitialAd = interstitialAds.get(placementId);
        if (null == interstitialAd) {
            return false;
        }
        return interstitialAd.isReady();
    }

    public static boolean isRewardVideoReady(String placementId) {
        final RXRewardVideoAd rewardVideoAd = rewardVideoAds.get(placementId);
        if (null == rewardVideoAd) {
            return false;
        }
        return rewardVideoAd.isReady();
    }

    /**
     * Splash ads are never removed from splashAds here, so this keeps reflecting the last loaded
     * splash ad until another load replaces it.
     */
    public static boolean isSplashReady(String placementId) {
        final RXSplashAd splashAd = splashAds.get(placementId);
        if (splashAd == null) {
            return false;
        }
        return splashAd.isReady();
    }

    /**
     * Prefers the Unity player's current activity and falls back to the activity held by RContext.
     * Returns null when neither is available.
     */
    @Nullable
    private static Activity findTargetActivity() {
        Activity targetActivity = null;
        try {
            targetActivity = UnityPlayer.currentActivity;
            if (null == targetActivity
                    && RContext.getInstance().getActivity() != null) {
                targetActivity = RContext.getInstance().getActivity();
            }
        } catch (Exception exception) {
            if (null == targetActivity
                    && RContext.getInstance().getActivity() != null) {
                targetActivity = RContext.getInstance().getActivity();
            }
        } catch (Error error) {
            if (null == targetActivity
                    && RContext.getInstance().getActivity() != null) {
                targetActivity = RContext.getInstance().getActivity();
            }
        }
        return targetActivity;
    }

    /**
     * Must run on the main thread. Detaching the container from its parent lets
     * attachNativeContainer add it to a root view again without it already having a parent.
     */
    private static void removeNativeViews() {
        nativeContainer.removeAllViews();
        final ViewGroup parent = (ViewGroup)nativeContainer.getParent();
        if (null != parent) {
            parent.removeView(nativeContainer);
        }
    }

    /**
     * Only clears the banner's child views; the container itself stays attached and keeps its
     * position.
     */
    private static void removeBannerViews() {
        bannerContainer.removeAllViews();
    }

    /**
     * The listener is looked up now, so a listener registered after this call does not receive
     * this load's callbacks. On success the ad is stored and can then be shown, hidden or
     * dismissed.
     */
    public static void loadFlowIcon(String placementId) {
        final RXBridgeFlowIconListener listener = flowIconListeners.get(placementId);
        getSdkAd().loadFlowIcon(placementId, new RXSdkAd.RXFlowIconAdListener() {
            @Override
            public void success(@NonNull RXAdInfo adInfo, @NonNull RXFlowIconAd rxFlowIconAd) {
                Log.i(LOG_TAG, "RXSDK flowicon load success");
                flowIconAds.put(placementId, rxFlowIconAd);
                if (listener != null) {
                    listener.success(adInfo.getAdInfoString());
                }
            }

            @Override
            public void failure(@NonNull RXAdInfo rxAdInfo, @NonNull RXError error) {
                Log.i(LOG_TAG, "RXSDK flowicon load fail, error " + error);
                if (listener != null) {
                    listener.failure(rxAdInfo.getAdInfoString(), error.getMsg());
                }
            }
        });
    }

    /**
     * Same flow as loadFlowIcon. The stored ad is what showInterstitial and isInterstitialReady
     * read later.
     */
    public static void loadInterstitial(@NonNull String placementId) {
        final RXBridgeInterstitialListener listener = interstitialListeners.get(placementId);
        getSdkAd().loadInterstitial(placementId, 0d, new RXSdkAd.RXInterstitialAdListener() {
            @Override
            public void success(@NonNull RXAdInfo adInfo, @NonNull RXInterstitialAd rxInterstitialAd) {
                Log.i(LOG_TAG, "RXSDK interstitial load success");
                interstitialAds.put(placementId, rxInterstitialAd);
                if (listener != null) {
                    listener.success(adInfo.getAdInfoString());
                }
            }

            @Override
            public void failure(@NonNull RXAdInfo rxAdInfo, @NonNull RXError error) {
                Log.i(LOG_TAG, "RXSDK interstitial load fail, error " + error);
                if (listener != null) {
                    listener.failure(rxAdInfo.getAdInfoString(), error.getMsg());
                }
            }
        });
    }

    /**
     * Stores the native icon on success. Callers then read it through getNativeIconResource and
     * callNativeIconClick.
     */
    public static void loadNativeIcon(String placementId) {
        final RXBridgeNativeIconListener listener = nativeIconListeners.get(placementId);
        getSdkAd().loadNativeIcon(placementId, new RXSdkAd.RXNativeIconAdListener() {
            @Override
            public void success(@NonNull RXAdInfo adInfo, @NonNull RXNativeIconAd rxNativeIconAd) {
                Log.i(LOG_TAG, "RXSDK native icon on load success");
                nativeIconAds.put(placementId, rxNativeIconAd);
                if (listener != null) {
                    listener.success(adInfo.getAdInfoString());
                }
            }

            @Override
            public void failure(@NonNull RXAdInfo rxAdInfo, @NonNull RXError error) {
                Log.i(LOG_TAG, "RXSDK native icon on load fail, error: " + error);
                if (listener != null) {
                    listener.failure(rxAdInfo.getAdInfoString(), error.getMsg());
                }
            }
        });
    }

    /**
     * Stores the reward video on success. showRewardVideo removes it again once it shows or fails
     * to show, so each show needs a fresh load.
     */
    public static void loadRewardVideo(@NonNull final String placementId) {
        final RXBridgeRewardVideoListener listener = rewardVideoListeners.get(placementId);
        getSdkAd().loadRewardVideo(placementId, 0d, new RXSdkAd.RXRewardVideoAdListener() {
            @Override
            public void success(@NonNull RXAdInfo adInfo, @NonNull RXRewardVideoAd rxRewardVideoAd) {
                Log.i(LOG_TAG, "RXSDK reward video load success");
                rewardVideoAds.put(placementId, rxRewardVideoAd);
                if (listener != null) {
                    listener.success(adInfo.getAdInfoString());
                }
            }

            @Override
            public void failure(@NonNull RXAdInfo rxAdInfo, @NonNull RXError error) {
                Log.i(LOG_TAG, "RXSDK reward video load fail, error " + error);
                if (listener != null) {
                    listener.failure(rxAdInfo.getAdInfoString(), error.getMsg());
                }
            }
        });
    }

    /**
     * The timeout value goes to the SDK unchanged. A timeout is reported through its own callback
     * and stores nothing, so isSplashReady stays false unless an earlier load succeeded for this
     * id.
     */
    public static void loadSplash(@NonNull String placementId, int timeout) {
        final RXBridgeSplashListener listener = splashListeners.get(placementId);
        getSdkAd().loadSplash(placementId, timeout, 0d, new RXSdkAd.RXSplashAdListener() {
            @Override
            public void success(@NonNull RXAdInfo adInfo, @NonNull RXSplashAd rxSplashAd) {
                Log.i(LOG_TAG, "RXSDK splash load success");
                splashAds.put(placementId, rxSplashAd);
                if (listener != null) {
                    listener.success(adInfo.getAdInfoString());
                }
            }

            @Override
            public void failure(@NonNull RXAdInfo rxAdInfo, @NonNull RXError error) {
                Log.i(LOG_TAG, "RXSDK splash load fail, error " + error);
                if (listener != null) {
                    listener.failure(rxAdInfo.getAdInfoString(), error.getMsg());
                }
            }

            @Override
            public void timeout(@NonNull RXAdInfo rxAdInfo) {
                Log.i(LOG_TAG, "RXSDK splash load timeout");
                if (listener != null) {
                    listener.timeout(rxAdInfo.getAdInfoString());
                }
            }
        });
    }

    /**
     * Synchronized, so concurrent first calls still create only one shared instance.
     */
    private static synchronized RXSdkAd getSdkAd() {
        if (null == sharedSdkAd) {
            sharedSdkAd = RXSDK.INSTANCE.createRXSdkAd();
        }
        return sharedSdkAd;
    }

    /**
     * Every set method overwrites the previous listener for the id. Each takes effect only for
     * load or show calls made after it.
     */
    public static void setRXBannerListener(String placementId, RXBridgeBannerListener bannerListener){
        bannerListeners.put(placementId, bannerListener);
    }

    public static void setRXFlowIconListener (String placementId, RXBridgeFlowIconListener flowIconListener) {
        flowIconListeners.put(placementId, flowIconListener);
    }

    public static void setRXInterstitialListener (String placementId, RXBridgeInterstitialListener interstitialListener) {
        interstitialListeners.put(placementId, interstitialListener);
    }

    public static void setRXNativeIconListener (String placementId, RXBridgeNativeIconListener nativeIconListener) {
        nativeIconListeners.put(placementId, nativeIconListener);
    }

    public static void setRXNativeListener (String placementId, RXBridgeNativeListener nativeListener) {
        nativeListeners.put(placementId, nativeListener);
    }

    public static void setRXRewardVideoListener (String placementId, RXBridgeRewardVideoListener rewardVideoListener) {
        rewardVideoListeners.put(placementId, rewardVideoListener);
    }

    public static void setRXSplashListener (String placementId, RXBridgeSplashListener splashListener) {
        splashListeners.put(placementId, splashListener);
    }

    /**
     * Starts or restarts the banner cycle. It ensures the container exists, cancels any pending
     * reload, stores a task that repeats this call with the same arguments, and then loads. For
     * example, with shouldRefreshInterval 30000, a shown banner triggers reshowBanner about 30 s
     * later, and that call runs this method again.
     */
    public static void showBanner(String placementId, int type, int width, int height, long shouldRefreshInterval) {
        prepareBannerContainer(type, width, height);
        // Cancelling before replacing the task matters: the old runnable is a different object, so
        // it could no longer be removed once the field points at the new one.
        mainHandler.removeCallbacks(bannerRefreshTask);
        bannerRefreshTask = () -> RXSDKBridge.reshowBanner(placementId, type, width, height, shouldRefreshInterval);
        loadBannerAd(placementId, shouldRefreshInterval);
    }

    /**
     * Needs a loaded flow icon. It installs a draggable flow configuration whose events go to the
     * listener registered now, then shows the ad on the target activity.
     */
    public static void showFlowIcon(String placementId, final boolean immersionStatusBar) {
        final RXFlowIconAd flowIconAd = flowIconAds.get(placementId);
        if (null == flowIconAd) {
            Log.i(LOG_TAG, "RXSDK flowicon has not been loaded, please load first");
            return;
        }
        final RXBridgeFlowIconListener flowIconListener = flowIconListeners.get(placementId);
        // The configuration is applied before the activity lookup, so it is already set even when
        // no activity is found and nothing is shown.
        flowIconAd.setFlowConfig(new FlowConfig.Builder()
                .setDragEnable(true)
                .setImmersionStatusBar(immersionStatusBar)
                .setFlowEventListener(new RXFlowIconEventListener() {
                    @Override
                    public void onCreated(@NonNull RXAdInfo adInfo) {
                        Log.i(LOG_TAG, "RXSDK flowicon on created");
                        if (flowIconListener != null) {
                            flowIconListener.onCreated(adInfo.getAdInfoString());
                        }
                    }

                    @Override
                    public void onClick(@NonNull RXAdInfo adInfo) {
                        Log.i(LOG_TAG, "RXSDK flowicon on click");
                        if (flowIconListener != null) {
                            flowIconListener.onClick(adInfo.getAdInfoString());
                        }
                    }

                    @Override
                    public void onShow(@NonNull RXAdInfo adInfo) {
                        Log.i(LOG_TAG, "RXSDK flowicon on show");
                        if (flowIconListener != null) {
                            flowIconListener.onShow(adInfo.getAdInfoString());
                        }
                    }

                    @Override
                    public void onHide(@NonNull RXAdInfo adInfo) {
                        Log.i(LOG_TAG, "RXSDK flowicon on hide");
                        if (flowIconListener != null) {
                            flowIconListener.onHide(adInfo.getAdInfoString());
                        }
                    }

                    @Override
                    public void onDismiss(@NonNull RXAdInfo adInfo) {
                        Log.i(LOG_TAG, "RXSDK flowicon on dismiss");
                        if (flowIconListener != null) {
                            flowIconListener.onDismiss(adInfo.getAdInfoString());
                        }
                    }

                    @Override
                    public void onShowFailure(@NonNull RXAdInfo adInfo, @NonNull RXError error) {
                        Log.i(LOG_TAG, "RXSDK flowicon on show fail, error: " + error.getMsg());
                        if (flowIconListener != null) {
                            flowIconListener.onShowFailure(adInfo.getAdInfoString(), error.getMsg());
                        }
                    }

                    @Override
                    public void onCreateError(@NonNull RXAdInfo adInfo, @NonNull RXError error) {
                        Log.i(LOG_TAG, "RXSDK flowicon on created, error: " + error.getMsg());
                        if (flowIconListener != null) {
                            flowIconListener.onCreateError(adInfo.getAdInfoString(), error.getMsg());
                        }
                    }
                })
                .build()
        );
        // Without an activity the call only logs and the icon is not shown; the ad stays in the
        // map for a later attempt.
        final Activity targetActivity = findTargetActivity();
        if (null == targetActivity) {
            Log.i(LOG_TAG, "RXSDK flowicon on load error: find no target activity");
            return;
        }
        flowIconAd.show(targetActivity);
    }

    /**
     * Installs the event listener on every call, then shows only if the SDK still reports the ad
     * as ready. If it is not ready, the ad stays in the map, so isInterstitialReady keeps asking
     * the SDK.
     */
    public static void showInterstitial(@NonNull final String placementId) {
        final RXInterstitialAd interstitialAd = interstitialAds.get(placementId);
        if (interstitialAd == null) {
            Log.i(LOG_TAG, "RXSDK interstitial has not been loaded, please load first!");
            return;
        }
        final RXBridgeInterstitialListener listener = interstitialListeners.get(placementId);
        // onAdShow and onAdShowFail remove the ad from the map, which makes each loaded
        // interstitial usable for a single show attempt. Click and close leave the map untouched.
        interstitialAd.setInterstitialEventListener(new RXInterstitialEventListener() {
            @Override
            public void onAdShow(@NonNull RXAdInfo adInfo) {
                Log.i(LOG_TAG, "RXSDK interstitial on ad show");
                if (listener != null) {
                    listener.onAdShow(adInfo.getAdInfoString());
                }
                // Removed after the listener is notified, so a listener that checks readiness
                // inside onAdShow still sees the ad.
                interstitialAds.remove(placementId);
            }

            @Override
            public void onAdShowFail(@NonNull RXAdInfo adInfo, @NonNull RXError error) {
                Log.i(LOG_TAG, "RXSDK interstitial on ad show fail, error " + error);
                if (listener != null) {
                    listener.onAdShowFail(adInfo.getAdInfoString(), error.getMsg());
                }
                interstitialAds.remove(placementId);
            }

            @Override
            public void onAdClick(@NonNull RXAdInfo adInfo) {
                Log.i(LOG_TAG, "RXSDK interstitial on ad click");
                if (listener != null) {
                    listener.onAdClick(adInfo.getAdInfoString());
                }
            }

            @Override
            public void onAdClose(@NonNull RXAdInfo adInfo) {
                Log.i(LOG_TAG, "RXSDK interstitial on ad close");
                if (listener != null) {
                    listener.onAdClose(adInfo.getAdInfoString());
                }
            }
        });
        // Readiness is checked after the listener is set, so a not-ready ad keeps the new listener
        // for a later show call.
        if (interstitialAd.isReady()) {
            interstitialAd.show();
        } else {
            Log.i(LOG_TAG, "RXSDK interstitial is not ready, please try to load again!");
        }
    }

    /**
     * Loads one native ad with a newly created SDK object, then positions the container and
     * renders on the main thread. Width, height, left and top are in pixels and go to the
     * container's layout params and setX and setY.
     */
    public static void showNative(String placementId, final int width, final int height, final int left, final int top) {
        final RXBridgeNativeListener listener = nativeListeners.get(placementId);
        // The count argument 1 asks for a single ad, which is why the success path reads only the
        // first element of the list.
        RXSDK.INSTANCE.createRXSdkAd().loadNative(RContext.getInstance().getContext(), placementId, 1, 0d, new RXSdkAd.RXNativeAdListener() {
            @Override
            public void success(@NonNull RXAdInfo adInfo, @NonNull final List<? extends RXNativeAd> ads) {
                Log.i(LOG_TAG, "RXSDK native on load success");
                // Called in the success callback, so the container is moved and resized only once
                // an ad is actually available.
                prepareNativeContainer(width, height, left, top);
                // Assumes the list holds at least one ad; an empty list would throw here.
                final RXNativeAd nativeAd = ads.get(0);
                nativeAd.setRXNativeListener(new RXNativeEventListener() {

                    // The double hop, first mainHandler and then View.post, puts the add after the
                    // attach that prepareNativeContainer queued. View.post also holds the work
                    // until the container is attached to a window.
                    private static void postNativeView(final View adView) {
                        if (null != nativeContainer) {
                            Log.i(LOG_TAG, "RXSDK native on add view");
                            nativeContainer.post(() -> addNativeView(adView));
                        }
                    }

                    // Fills the container, whose own size comes from the width and height given to
                    // showNative.
                    private static void addNativeView(final View adView) {
                        nativeContainer.addView(adView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    }

                    @Override
                    public void onRenderSuccess(View adView) {
                        Log.i(LOG_TAG, "RXSDK native on render success");
                        // The bridge listener is notified right away, which can be before the ad
                        // view is actually in the container.
                        mainHandler.post(() -> postNativeView(adView));
                        if (listener != null) {
                            listener.onRenderSuccess();
                        }
                    }

                    @Override
                    public void onRenderFail(@NonNull RXAdInfo eventAdInfo, @NonNull RXError error) {
                        Log.i(LOG_TAG, "RXSDK native on render fail");
                        // Render failure and close both call destroyNative, which removes the
                        // container from the screen; a new showNative call attaches it again.
                        destroyNative();
                        if (listener != null) {
                            // Passes the ad info from the load result, not the event's own info,
                            // and the other native events below do the same.
                            listener.onRenderFail(adInfo.getAdInfoString(), error.getMsg());
                        }
                    }

                    @Override
                    public void onAdShow(@NonNull RXAdInfo eventAdInfo) {
                        Log.i(LOG_TAG, "RXSDK native on show");
                        if (listener != null) {
                            listener.onAdShow(adInfo.getAdInfoString());
                        }
                    }

                    @Override
                    public void onAdClick(@NonNull RXAdInfo eventAdInfo) {
                        Log.i(LOG_TAG, "RXSDK native on click");
                        if (listener != null) {
                            listener.onAdClick(adInfo.getAdInfoString());
                        }
                    }

                    @Override
                    public void onAdClose(@NonNull RXAdInfo eventAdInfo) {
                        Log.i(LOG_TAG, "RXSDK native on close");
                        destroyNative();
                        if (listener != null) {
                            listener.onAdClose(adInfo.getAdInfoString());
                        }
                    }
                });
                if (listener != null) {
                    listener.success(adInfo.getAdInfoString());
                }
                // Rendering happens after the listener hears success, on the main thread, and it
                // is queued behind the container attach posted earlier.
                mainHandler.post(() -> renderNativeAd(nativeAd));
            }

            @Override
            public void failure(@NonNull RXAdInfo adInfo, @NonNull List<RXError> errors) {
                Log.i(LOG_TAG, "RXSDK native on load fail");
                if (listener != null) {
                    // An empty error list yields an empty message instead of an exception.
                    listener.failure(adInfo.getAdInfoString(), errors.size() > 0 ? errors.get(0).getMsg() : "");
                }
            }

            // Kept as a separate method so the main-thread post above refers to one call.
            private static void renderNativeAd(RXNativeAd nativeAd) {
                nativeAd.render();
            }
        });
    }

    /**
     * Follows the same rules as showInterstitial, with an extra onRewarded event. The ad is
     * removed from the map when it shows or fails to show, and a not-ready ad stays stored.
     */
    public static void showRewardVideo(@NonNull final String placementId) {
        final RXRewardVideoAd rewardVideoAd = rewardVideoAds.get(placementId);
        if (rewardVideoAd == null) {
            Log.i(LOG_TAG, "RXSDK reward video has not been loaded, please load first!");
            return;
        }
        final RXBridgeRewardVideoListener listener = rewardVideoListeners.get(placementId);
        rewardVideoAd.setRewardVideoEventListener(new RXRewardVideoEventListener() {
            @Override
            public void onAdShow(@NonNull RXAdInfo adInfo) {
                Log.i(LOG_TAG, "RXSDK reward video on ad show");
                if (listener != null) {
                    listener.onAdShow(adInfo.getAdInfoString());
                }
                // Once it is removed here, isRewardVideoReady returns false until loadRewardVideo
                // succeeds again for this id.
                rewardVideoAds.remove(placementId);
            }

            @Override
            public void onAdShowFail(@NonNull RXAdInfo adInfo, @NonNull RXError error) {
                Log.i(LOG_TAG, "RXSDK reward video on ad show fail, error " + error);
                if (listener != null) {
                    listener.onAdShowFail(adInfo.getAdInfoString(), error.getMsg());
                }
                rewardVideoAds.remove(placementId);
            }

            @Override
            public void onAdClick(@NonNull RXAdInfo adInfo) {
                Log.i(LOG_TAG, "RXSDK reward video on ad click");
                if (listener != null) {
                    listener.onAdClick(adInfo.getAdInfoString());
                }
            }

            @Override
            public void onAdClose(@NonNull RXAdInfo adInfo) {
                Log.i(LOG_TAG, "RXSDK reward video on ad close");
                if (listener != null) {
                    listener.onAdClose(adInfo.getAdInfoString());
                }
            }

            @Override
            public void onRewarded(@NonNull RXAdInfo adInfo) {
                Log.i(LOG_TAG, "RXSDK reward video on reward");
                if (listener != null) {
                    listener.onRewarded(adInfo.getAdInfoString());
                }
            }
        });
        // A not-ready ad is left in place; its new listener stays set for a later show call.
        if (rewardVideoAd.isReady()) {
            rewardVideoAd.show();
        } else {
            Log.i(LOG_TAG, "RXSDK reward video is not ready, please try to load again!");
        }
    }

    /**
     * Does not check splashAds. It only launches RXSplashBridgeActivity with the placement id
     * under the "unit_id" extra, and only when RContext has an activity; otherwise it does
     * nothing.
     */
    public static void showSplash(@NonNull String placementId) {
        final Activity activity = RContext.getInstance().getActivity();
        if (activity != null) {
            Intent intent = new Intent(activity, RXSplashBridgeActivity.class);
            intent.putExtra("unit_id", placementId);
            activity.startActivity(intent);
        }
    }

    /**
     * Package-private, so classes in this package can read the splash listener registered for a
     * placement id. Returns null when none is set.
     */
    @Nullable
    static RXBridgeSplashListener getSplashListener(@NonNull String placementId) {
        return splashListeners.get(placementId);
    }

    /**
     * Returns the last successfully loaded splash ad for the id, or null.
     */
    @Nullable
    static RXSplashAd getSplashAd(@NonNull String placementId) {
        return splashAds.get(placementId);
    }

    /**
     * The detach queued by destroyNative and the attach queued here go through the same
     * main-thread handler, so the removal runs first and the reused container has no parent when
     * it is added again.
     */
    private static void prepareNativeContainer(int width, int height, int left, int top) {
        destroyNative();
        final Activity targetActivity = findTargetActivity();
        if (null == targetActivity) {
            Log.i(LOG_TAG, "RXSDK native on load error: find no target activity");
            return;
        }
        // The container is created on the calling thread, but it is only added to the hierarchy
        // inside the main-thread post.
        if (null == nativeContainer) {
            nativeContainer = new FrameLayout(RContext.getInstance().getContext());
        }
        // Coordinates go in as left and top and are reordered for attachNativeContainer's
        // parameter order.
        mainHandler.post(() -> RXSDKBridge.attachNativeContainer(targetActivity, left, top, width, height));
    }

    /**
     * Runs as the refresh task. If no container has been attached yet, nothing happens and the
     * cycle stops until showBanner is called again. Otherwise the old banner views are cleared and
     * a new load starts with the same arguments.
     */
    private static void reshowBanner(String placementId, int type, int width, int height, long shouldRefreshInterval) {
        if (null == bannerContainer) {
            return;
        }
        // The clear is queued on the main thread before the new load starts, so it runs before a
        // new banner view is added by onRenderSuccess.
        mainHandler.post(RXSDKBridge::removeBannerViews);
        showBanner(placementId, type, width, height, shouldRefreshInterval);
    }

    /**
     * Loads a banner with a new SDK object. The load-failure, render-failure and shown events each
     * schedule the next reload after autoRefreshInterval milliseconds. A close event cancels any
     * pending reload, so a closed banner stays gone.
     */
    private static void loadBannerAd(String placementId, final long autoRefreshInterval) {
        final RXBridgeBannerListener listener = bannerListeners.get(placementId);
        RXSDK.INSTANCE.createRXSdkAd().loadBanner(RContext.getInstance().getContext(), placementId, 0d, new RXSdkAd.RXBannerAdListener() {
            @Override
            public void success(@NonNull RXAdInfo adInfo, @NonNull final RXBannerAd ad) {
                Log.i(LOG_TAG, "RXSDK banner on load success");
                ad.setRXBannerListener(new RXBannerEventListener() {
                    @Override
                    public void onRenderSuccess(View adView) {
                        Log.i(LOG_TAG, "RXSDK banner on render success");
                        if (bannerContainer != null) {
                            // If the container is not attached yet, the rendered view is dropped
                            // while the listener still hears render success.
                            bannerContainer.addView(adView);
                        }
                        if (listener != null) {
                            listener.onRenderSuccess();
                        }
                    }

                    @Override
                    public void onRenderFail(@NonNull RXAdInfo eventAdInfo, @NonNull RXError error) {
                        Log.i(LOG_TAG, "RXSDK banner on render fail, error: " + error.getMsg());
                        // A render failure retries after the same interval as a successful show.
                        mainHandler.postDelayed(bannerRefreshTask, autoRefreshInterval);
                        if (listener != null) {
                            listener.onRenderFail(adInfo.getAdInfoString(), error.getMsg());
                        }
                    }

                    @Override
                    public void onAdShow(@NonNull RXAdInfo eventAdInfo) {
                        Log.i(LOG_TAG, "RXSDK banner on ad show");
                        // Each shown banner schedules exactly one reload. Calling showBanner again
                        // first cancels it through removeCallbacks.
                        mainHandler.postDelayed(bannerRefreshTask, autoRefreshInterval);
                        if (listener != null) {
                            listener.onAdShow(adInfo.getAdInfoString());
                        }
                    }

                    @Override
                    public void onAdClick(@NonNull RXAdInfo eventAdInfo) {
                        Log.i(LOG_TAG, "RXSDK banner on ad click");
                        if (listener != null) {
                            listener.onAdClick(adInfo.getAdInfoString());
                        }
                    }

                    @Override
                    public void onAdClose(@NonNull RXAdInfo eventAdInfo) {
                        Log.i(LOG_TAG, "RXSDK banner on ad close");
                        // Only cancels the current task object. A task already removed or replaced
                        // is unaffected.
                        mainHandler.removeCallbacks(bannerRefreshTask);
                        if (listener != null) {
                            listener.onAdClose(adInfo.getAdInfoString());
                        }
                    }
                });
                if (listener != null) {
                    listener.success(adInfo.getAdInfoString());
                }
                // Rendering is posted to the main thread after the listener hears load success.
                mainHandler.post(() -> renderBannerAd(ad));
            }

            @Override
            public void failure(@NonNull RXAdInfo adInfo, @NonNull RXError error) {
                Log.i(LOG_TAG, "RXSDK banner on load error " + error);
                // A failed load still schedules a reload, so the banner keeps retrying at the
                // refresh interval until it is closed or the container is missing.
                mainHandler.postDelayed(bannerRefreshTask, autoRefreshInterval);
                if (listener != null) {
                    listener.failure(adInfo.getAdInfoString(), error.getMsg());
                }
            }

            private static void renderBannerAd(RXBannerAd ad) {
                ad.render();
            }
        });
    }

    /**
     * Requires the content view's first child to be a ViewGroup. The container is placed at
     * absolute pixel offsets within that root and sized by the given width and height.
     */
    private static void attachNativeContainer(@NonNull Activity targetActivity, int left, int top, int width, int height) {
        final ViewGroup contentView = targetActivity.findViewById(android.R.id.content);
        // The container goes into this child, not into android.R.id.content itself, so it sits
        // inside the layout the activity set.
        final ViewGroup rootView = (ViewGroup) contentView.getChildAt(0);
        nativeContainer.setX(left);
        nativeContainer.setY(top);
        rootView.addView(nativeContainer, new ViewGroup.LayoutParams(width, height));
    }

    /**
     * Returns at once once a container exists, so type, width and height matter only on the first
     * banner show.
     */
    private static void prepareBannerContainer(int bannerType, int bannerWidth, int bannerHeight) {
        if (null != bannerContainer) {
            return;
        }
        final Activity targetActivity = findTargetActivity();
        if (null == targetActivity) {
            Log.i(LOG_TAG, "RXSDK banner on load error: find no target activity");
            return;
        }
        mainHandler.post(() -> RXSDKBridge.attachBannerContainer(targetActivity, bannerWidth, bannerHeight, bannerType));
    }

    /**
     * Checks bannerContainer again because several showBanner calls can each queue this post
     * before the first one has run. Only the first post creates and attaches the container.
     */
    private static void attachBannerContainer(@NonNull Activity targetActivity, int bannerWidth, int bannerHeight, int bannerType) {
        if (null != bannerContainer) {
            return;
        }
        final ViewGroup contentView = targetActivity.findViewById(android.R.id.content);
        final ViewGroup rootView = (ViewGroup) contentView.getChildAt(0);
        bannerContainer = new FrameLayout(RContext.getInstance().getContext());
        // Centers the banner horizontally and places it at the bottom by default. For example, a
        // root 1080 by 1920 px with a 320 by 50 px banner gives x = 380 and y = 1870; type 0
        // changes y to 0. The root must already be laid out, or its size reads as zero.
        float x = (rootView.getWidth() - bannerWidth) / 2.f;
        float y = rootView.getHeight() - bannerHeight;
        // type 0 puts the banner at the top, any other type at the bottom
        if (bannerType == 0) {
            y = 0;
        }
        bannerContainer.setX(x);
        bannerContainer.setY(y);
        // The layout params carry the banner's own size, so the container is exactly bannerWidth
        // by bannerHeight pixels at the computed offset.
        rootView.addView(bannerContainer, new ViewGroup.LayoutParams(bannerWidth, bannerHeight));
    }
}
