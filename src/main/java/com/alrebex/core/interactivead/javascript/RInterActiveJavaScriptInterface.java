/*
 * Bridge object that the ad page's JavaScript calls into. Most JavascriptInterface methods just
 * forward to a WebBrowserListener and skip the call when the listener is null. It holds the
 * hosting activity weakly, falls back to InteractiveAdCache.currentActivityHolder when that
 * reference is cleared, and reads and clears cache entries keyed by the unit id and the uniquely
 * id. WebView calls JavascriptInterface methods on a thread other than the UI thread, so the
 * private view helpers post their work to the UI thread.
 */
package com.alrebex.core.interactivead.javascript;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alrebex.Const;
import com.alrebex.R;
import com.alrebex.adlibrary.web.javascript.BaseJavaScriptInterface;
import com.alrebex.core.interactivead.InteractiveAdCache;
import com.alrebex.core.interactivead.listener.WebBrowserListener;
import com.alrebex.rcommonlib.tools.ThreadPoolManage;
import com.alrebex.rcommonlib.utils.RXLogUtil;
import com.alrebex.tools.ParamsTool;

import java.lang.ref.WeakReference;

public class RInterActiveJavaScriptInterface extends BaseJavaScriptInterface {

    private String mUnitid = "";
    /**
     * Held weakly so the bridge does not keep a finished activity alive; refreshActivity replaces
     * it.
     */
    private WeakReference<Activity> mCurrActivity = null;
    private WebBrowserListener mWebBrowserListener;
    private String mUniquelyId = "";

    public RInterActiveJavaScriptInterface(Activity currActivity, String unitid, String uniquelyId, WebBrowserListener listener) {
        mUnitid = unitid;
        mWebBrowserListener = listener;
        mUniquelyId = uniquelyId;
        mCurrActivity = new WeakReference<>(currActivity);
    }

    @Override
    public String setBridgeName() {
        return "_radsdk_inner_bridge_kit";
    }

    /**
     * Looks in the common params first, so a common param named unit_id or session_id wins over
     * the fields below; the key match for unit_id and session_id ignores case, so "UNIT_ID"
     * returns mUnitid; any other key or an exception gives "".
     */
    @JavascriptInterface
    public String getBaseInof(String keyOfStr) {
        try {
            ParamsTool tool = ParamsTool.INSTANCE;
            if (tool.structureCommonParams().containsKey(keyOfStr)) {
                return tool.structureCommonParams().get(keyOfStr).toString();
            }
            if ("unit_id".equalsIgnoreCase(keyOfStr)) {
                return mUnitid;
            }
            if ("session_id".equalsIgnoreCase(keyOfStr)) {
                return InteractiveAdCache.sessionIdStore.get(mUnitid);
            }
        } catch (Exception e) {
            if (Const.LOG_CONFIG.debug) {
                e.printStackTrace();
            }
        }
        return "";
    }

    @JavascriptInterface
    public void onAdSelected(String pageIndexId, String adId, String jumpUrl, int pJumpType) {
        // The listener hears about the selection before any context is found, so it is told even
        // when no activity is left to open the link.
        if (mWebBrowserListener != null) {
            mWebBrowserListener.onAdSelected(pageIndexId, adId, jumpUrl, pJumpType);
        }
        Context context = mCurrActivity.get();
        if (context == null) {
            // Used when the weakly held activity has been collected; with neither activity
            // available the jump is dropped.
            context = InteractiveAdCache.currentActivityHolder.get();
            if (context == null) {
                return;
            }
        }
        RXLogUtil.INSTANCE.d("jump:" + jumpUrl +" pJumpType:" + pJumpType, "Roulax_Interactive");
        Intent intent = new Intent();
        // A generic VIEW intent lets the system pick the handler for jumpUrl; pJumpType is only
        // logged and passed to the listener.
        intent.setAction("android.intent.action.VIEW");
        Uri content_url = Uri.parse(jumpUrl);
        intent.setData(content_url);

        // Fires before startActivity, so it is reported even if launching then fails.
        if (mWebBrowserListener != null) {
            mWebBrowserListener.onJump2OutSideBrowser(pageIndexId, adId, jumpUrl, pJumpType);
        }
        // Failures such as no app handling the URI are swallowed, so the page never sees them.
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            //暂不处理
        }
    }

    @JavascriptInterface
    public void onClickInteractive( ) {
        if (mWebBrowserListener != null) {
            mWebBrowserListener.onClickInteractive();
        }
    }

    @JavascriptInterface
    public void onRewarded() {
        if (mWebBrowserListener != null) {
            mWebBrowserListener.onRewarded();
        }
    }

    /**
     * Called by the activity from onDestroy, not from JavaScript; after this the cache holds no
     * listener for this uniquely id and no session id for this unit.
     */
    public void closebyUser() {
        if (mWebBrowserListener != null) {
            mWebBrowserListener.onAdClosed();
        }
        InteractiveAdCache.interactiveAdStore.remove(mUniquelyId);
        InteractiveAdCache.sessionIdStore.remove(mUnitid);
    }

    @JavascriptInterface
    public void onH5Init() {
        RXLogUtil.INSTANCE.d("onH5Init", "Roulax_Interactive");
    }

    @JavascriptInterface
    public void onH5AdLoaded(int offerId) {
        RXLogUtil.INSTANCE.d("onH5Loaded: " + offerId, "Roulax_Interactive");
    }

    @JavascriptInterface
    public void onPlayMaxTimes(String playName, int times) {
        RXLogUtil.INSTANCE.d("onPlayMaxTimes: " + playName + "==>" + times, "Roulax_Interactive");
    }

    @JavascriptInterface
    public void onEvent(String key, String args) {

    }

    @JavascriptInterface
    public void onInteractiveShowSuccess() {
        if (mWebBrowserListener != null) {
            mWebBrowserListener.onInteractiveShowSuccess();
        }
    }

    @JavascriptInterface
    public void onInteractiveShowFailed(String pReason) {
        if (mWebBrowserListener != null) {
            mWebBrowserListener.onInteractiveShowFailed(pReason);
        }
    }

    @JavascriptInterface
    public void onH5PageLoadSuccess() {
        if (mWebBrowserListener != null) {
            mWebBrowserListener.onH5PageLoadSuccess();
        }
    }

    @JavascriptInterface
    public void onH5PageLoadStart() {
        if (mWebBrowserListener != null) {
            mWebBrowserListener.onH5PageLoadStart();
        }
    }

    @JavascriptInterface
    public void onH5PageLoadFailed(String pErrorMsg) {
        if (mWebBrowserListener != null) {
            mWebBrowserListener.onH5PageLoadFailed(pErrorMsg);
        }
    }

    @JavascriptInterface
    public void onAdSelectShowSuccess(int linkId) {
        if (mWebBrowserListener != null) {
            mWebBrowserListener.onAdSelectShowSuccess(linkId);
        }
    }

    @JavascriptInterface
    public void onProgress(int progress) {
        if (mWebBrowserListener != null) {
            mWebBrowserListener.onProgress(progress);
        }
    }

    /**
     * The activity reads the listener through this to forward web view events, and checks it for
     * null each time.
     */
    public WebBrowserListener getRInterActiveJSCallback() {
        return mWebBrowserListener;
    }

    public void refreshActivity(Activity activity) {
        mCurrActivity = new WeakReference<>(activity);
    }

    /**
     * Sets the loading text to 100% and hides the loading layer on the UI thread, because bridge
     * calls arrive on another thread.
     */
    private void hideProgress() {
        ThreadPoolManage.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mCurrActivity != null) {
                    TextView tvLoadProgress = mCurrActivity.get().findViewById(R.id.roulax_tv_webview_loading);
                    if (tvLoadProgress != null) {
                        tvLoadProgress.setText("100%");
                    }
                    RelativeLayout layer = mCurrActivity.get().findViewById(R.id.roulax_layer_webview_loading);
                    if(layer!= null) {
                        layer.setVisibility(View.GONE);
                    }
                }
            }
        });
    }
    /**
     * Posts to the UI thread and does nothing if the activity has been collected or the back
     * button view is absent.
     */
    private void setBackVisibility(int visibility) {
        ThreadPoolManage.runOnUiThread(() -> {
            if (mCurrActivity.get() != null) {
                ImageView imageView = mCurrActivity.get().findViewById(R.id.roulax_webview_back);
                if (imageView != null) {
                    imageView.setVisibility(visibility);
                }
            }
        });

    }
}
