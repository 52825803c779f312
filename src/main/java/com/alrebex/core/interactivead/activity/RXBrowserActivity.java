/*
 * Shows an interactive ad page full-screen in a web view obtained from RWebViewManager by URL, and
 * passes the page's lifecycle events on to the ad's listener. onCreate reads the URL, unit id and
 * uniquely id from the launching intent. It finishes at once if the URL is empty, and otherwise
 * builds the JavaScript bridge around the listener cached in InteractiveAdCache under the uniquely
 * id. Web view callbacks for progress, page start, page finish and errors reach this activity and
 * are forwarded through the bridge's listener. onDestroy tells the bridge the user closed the ad
 * and hands the web view back to the manager to be cleared.
 */
package com.alrebex.core.interactivead.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.ConsoleMessage;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.alrebex.R;
import com.alrebex.adlibrary.web.RWebViewManager;
import com.alrebex.adlibrary.web.listener.WebChromeListener;
import com.alrebex.adlibrary.web.listener.WebViewClientListener;
import com.alrebex.adlibrary.web.webview.RBaseWebView;
import com.alrebex.core.interactivead.InteractiveAdCache;
import com.alrebex.core.interactivead.javascript.RInterActiveJavaScriptInterface;
import com.alrebex.rcommonlib.utils.RXLogUtil;

/**
 * Implements both web view listener interfaces so the web view reports its events straight to this
 * activity.
 */
public class RXBrowserActivity extends Activity implements WebChromeListener, WebViewClientListener {

  public static final String PARAM_URL = "param_url";
  public static final String UNIT_ID = "unityid";
  public static final String UNIQUELY_ID = "uniquely_id";
  private String unitId = "";
  private String uniquelyId = "";
  private RBaseWebView webView;
  /**
   * All three are checked in onCreate, but only network state is requested when any of them is
   * missing.
   */
  private String[] permissions = {Manifest.permission.ACCESS_NETWORK_STATE,
      Manifest.permission.READ_PHONE_STATE,
      Manifest.permission.INTERNET
  };
  boolean permissionsGranted = false;
  /**
   * Latches to true once progress reaches 99, so a later lower progress value no longer brings
   * back the loading indicator.
   */
  private Boolean pageLoadDone = false;
  /**
   * Ensures onWebViewLoadedSuccess is reported at most once, even if onPageFinished fires again.
   */
  private boolean loadSuccessReported = false;
  private RInterActiveJavaScriptInterface jsBridge;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    Intent intent = getIntent();
    String url = intent.getStringExtra(PARAM_URL);
    unitId = intent.getStringExtra(UNIT_ID);
    uniquelyId = intent.getStringExtra(UNIQUELY_ID);
    // A null or empty URL finishes before any view or bridge is set up, so jsBridge stays null;
    // onDestroy checks for that.
    if (TextUtils.isEmpty(url)) {
      finish();
      return;
    }

    permissionsGranted = hasPermissions(permissions);
    if (!permissionsGranted) {
      // The request code 100110 is matched again in onRequestPermissionsResult.
      ActivityCompat.requestPermissions(this, new String[] {Manifest.permission.ACCESS_NETWORK_STATE}, 100110);
    }
    getWindow().addFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
    // Android requires window features to be requested before setContentView, so this must stay
    // above it.
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    getWindow().setFlags(
        WindowManager.LayoutParams.FLAG_FULLSCREEN,
        WindowManager.LayoutParams.FLAG_FULLSCREEN
    );

    setContentView(R.layout.roulax_activity_layout_webview);

    RelativeLayout containerLayout = findViewById(R.id.roulax_webview_container);

    // The listener comes from the cache by uniquely id and may be null when there is no entry;
    // every forwarding callback then does nothing.
    jsBridge = new RInterActiveJavaScriptInterface(RXBrowserActivity.this, unitId, uniquelyId, InteractiveAdCache.interactiveAdStore.get(uniquelyId));
    webView = RWebViewManager.INSTANCE.getWebView(url);
    webView.setWebChromeListener(this);
    webView.setWebViewClientListener(this);
    webView.setJavaScriptInterface(jsBridge);
    containerLayout.addView(webView, new RelativeLayout.LayoutParams(
        RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
    View backBtn = findViewById(R.id.roulax_webview_back);
    backBtn.setOnClickListener(this::onBackClick);
    webView.show();
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    switch (requestCode) {
      case 100110:
        permissionsGranted = true;
        // Starts true and drops to false at the first denied result, so an empty grantResults
        // array leaves it true.
        for (int i = 0; i < grantResults.length; i++) {
          if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
            permissionsGranted = false;
            break;
          }
        }
        break;
      default:
        break;
    }
  }

  @Override
  protected void onPause() {
    super.onPause();
  }

  @Override
  protected void onResume() {
    super.onResume();
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // Null only when onCreate returned early on an empty URL, so there is no bridge or web view to
    // release.
    if (jsBridge == null) {
      return;
    }
    // Runs on every destroy, whatever closed the page, so onAdClosed fires and the cache entries
    // for this ad are removed.
    jsBridge.closebyUser();
    RWebViewManager.INSTANCE.clear(webView);
  }

  private void onBackClick(View view) {
    finish();
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    if (keyCode == KeyEvent.KEYCODE_BACK) {
      // the hardware back key is swallowed; the page closes only via the back button
      return true;
    }

    return super.onKeyDown(keyCode, event);
  }

  /**
   * Stops at the first permission not granted; an empty array returns true.
   */
  private boolean hasPermissions(String[] permissions) {
    for (String permission : permissions) {
      if (ContextCompat.checkSelfPermission(this, permission) !=
          PackageManager.PERMISSION_GRANTED) {
        return false;
      }
    }
    return true;
  }

  @Override
  public void onBackPressed() {
    super.onBackPressed();
  }

  @Override
  public void onProgressChanged(WebView webView, int newProgress) {
    this.webView.setProgress(newProgress);
    // For example, 50 before the page is done shows the loading view; 99 or 100 shows the back
    // button, hides loading and sets pageLoadDone; after that even 30 takes the else branch.
    if (!pageLoadDone && (newProgress < 99)) {
      this.webView.showLoading();
    } else {
      ImageView cb = findViewById(R.id.roulax_webview_back);
      if (cb != null) {
        cb.setVisibility(View.VISIBLE);
      }
      this.webView.hideLoading();
      pageLoadDone = true;
    }

    // 报告loading进度
    if (newProgress >= 80) {
      this.webView.setProgress(newProgress);
    }
  }



  @Override
  public void onConsoleMessage(ConsoleMessage consoleMessage) {
    // Only error-level console messages reveal the back button and are logged; other levels are
    // ignored.
    if (ConsoleMessage.MessageLevel.ERROR == consoleMessage.messageLevel()) {
      ImageView cb = findViewById(R.id.roulax_webview_back);
      if (cb != null) {
        cb.setVisibility(View.VISIBLE);
      }
      RXLogUtil.INSTANCE.d("onConsoleMessage -->" + consoleMessage.messageLevel() +
              " " + consoleMessage.sourceId() + " " +consoleMessage.lineNumber() + " " +consoleMessage.message(),
          "Roulax_Interactive");
    }
  }

  @Override
  public void onPageStarted(WebView view, String url, Bitmap favicon) {
    if (jsBridge.getRInterActiveJSCallback() != null) {
      jsBridge.getRInterActiveJSCallback().onWebViewStart();
    }
  }

  @Override
  public void onLoadResource(WebView view, String url) {

  }

  @Override
  public void onPageFinished(WebView webView, String url) {
    if (jsBridge.getRInterActiveJSCallback() != null) {
      if (!loadSuccessReported) {
        loadSuccessReported = true;
        jsBridge.getRInterActiveJSCallback().onWebViewLoadedSuccess(url);
      }
    }
  }

  @Override
  public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
    // WebResourceError getters exist from API 23 (M), so on older devices no failure is reported
    // from here.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
      if (jsBridge.getRInterActiveJSCallback() != null) {
        // Defaults of 0 and empty strings are sent when the request, its URL or the error is null.
        int code = 0;
        String desc = "";
        String urlStr = "";
        if (request != null && request.getUrl() != null) {
          urlStr = request.getUrl().toString();
        }
        if (error != null) {
          code = error.getErrorCode();
          if (error.getDescription() != null) {
            desc = error.getDescription().toString();
          }
        }
        jsBridge.getRInterActiveJSCallback().onWebViewLoadedFailure(
            urlStr, code, desc);
      }
    }
  }

  @Override
  public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
    // Unlike onReceivedError there is no version check; an HTTP status such as 404 is passed as
    // the code and the reason phrase as the description.
    if (jsBridge.getRInterActiveJSCallback() != null) {
      int code = 0;
      String desc = "";
      String urlStr = "";
      if (request != null && request.getUrl() != null) {
        urlStr = request.getUrl().toString();
      }
      if (errorResponse != null) {
        code = errorResponse.getStatusCode();
        if (errorResponse.getReasonPhrase() != null) {
          desc = errorResponse.getReasonPhrase();
        }
      }
      jsBridge.getRInterActiveJSCallback().onWebViewLoadedFailure(urlStr, code, desc);
    }
  }

}
