/*
 * Tests native icons through RXSDKBridge. A plain icon exposes an image URL and opens its click
 * URL with a view intent, while rx_icon_main opens RXBrowserActivity with an interactive page.
 * openPage loads that unit, clicks it, checks that the started intent names the browser and builds
 * the activity from it. webView and bridge then reach the WebView inside the container and the
 * JavaScript interface registered as _radsdk_inner_bridge_kit. Tests call that interface directly,
 * as the page would, and compare the ordered callback names in calls.
 */
package com.alrebex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.ViewGroup;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

import com.alrebex.R;
import com.alrebex.adlibrary.web.webview.RBaseWebView;
import com.alrebex.bridge.RXBridgeNativeIconListener;
import com.alrebex.bridge.RXSDKBridge;
import com.alrebex.core.interactivead.activity.RXBrowserActivity;
import com.alrebex.core.interactivead.javascript.RInterActiveJavaScriptInterface;
import com.alrebex.server.RoulaxServer;
import com.ms.sdk.plugin.unity.YTCustomUnityPlayerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class NativeIconTest {
    private final List<String> calls = new CopyOnWriteArrayList<>();
    private RoulaxServer server;
    private Activity game;

    @Before
    public void setUp() throws Exception {
        server = Roulax.initSdk();
        game = Roulax.start(YTCustomUnityPlayerActivity.class, null);
    }

    private void load(String unitId) {
        RXSDKBridge.setRXNativeIconListener(unitId, Roulax.record(RXBridgeNativeIconListener.class, calls));
        RXSDKBridge.loadNativeIcon(unitId);
        // Waits until the recording listener has seen success; every later callback is appended
        // after it.
        Roulax.await(() -> calls.contains("success"));
    }

    /** The game clicks the interactive icon: the page opens in the browser activity. */
    private ActivityController<RXBrowserActivity> openPage() {
        load("rx_icon_main");
        RXSDKBridge.callNativeIconClick("rx_icon_main");
        Intent intent = shadowOf(game).getNextStartedActivity();
        assertEquals(RXBrowserActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(RXBrowserActivity.class, intent).setup();
    }

    private static WebView webView(Activity page) {
        ViewGroup container = page.findViewById(R.id.roulax_webview_container);
        // Relies on the container's first child being an RBaseWebView that wraps the actual
        // WebView.
        return ((RBaseWebView) container.getChildAt(0)).getWebView();
    }

    private static RInterActiveJavaScriptInterface bridge(Activity page) {
        // Robolectric's WebView shadow keeps each object passed to addJavascriptInterface, so the
        // page's bridge can be fetched by its registered name.
        return (RInterActiveJavaScriptInterface) shadowOf(webView(page)).getJavascriptInterface("_radsdk_inner_bridge_kit");
    }

    @Test
    public void iconResourceIsTheImageOnceLoaded() {
        // Before any load the resource is the empty string, not null.
        assertEquals("", RXSDKBridge.getNativeIconResource("rx_icon_outside"));
        int impressions = server.requests("/track/imp/ni-7002").size();
        load("rx_icon_outside");
        assertEquals(server.url() + "/img/image.png", RXSDKBridge.getNativeIconResource("rx_icon_outside"));
        Roulax.await(() -> server.requests("/track/imp/ni-7002").size() == impressions + 1);
    }

    @Test
    public void interactivePageShowsRewardsAndCloses() {
        ActivityController<RXBrowserActivity> page = openPage();
        assertTrue(shadowOf(webView(page.get())).getLastLoadDataWithBaseURL().data.contains("_radsdk_inner_bridge_kit"));
        // The page is loaded as data under a base URL built from the interactive path plus a jump
        // parameter carrying the click URL unencoded.
        assertEquals(server.url() + "/interactive/ni-7001?jump=" + server.url() + "/click/ni-7001",
                shadowOf(webView(page.get())).getLastLoadDataWithBaseURL().baseUrl);

        bridge(page.get()).onInteractiveShowSuccess();
        bridge(page.get()).onRewarded();
        // Back finishes the activity; the list is compared only after the controller destroys it,
        // which is where onClosed is expected.
        page.get().findViewById(R.id.roulax_webview_back).performClick();
        assertTrue(page.get().isFinishing());
        page.pause().stop().destroy();
        assertEquals(List.of("success", "onAdShowSuccess", "onRewarded", "onClosed"), calls);
    }

    @Test
    public void pageThatFailsToLoadReportsTheFailure() {
        ActivityController<RXBrowserActivity> page = openPage();
        WebView webView = webView(page.get());
        // Feeds a main-frame load error straight to the page's WebViewClient; the failure callback
        // joins the error code and description, giving "-2 net::ERR_NAME_NOT_RESOLVED".
        shadowOf(webView).getWebViewClient().onReceivedError(webView, new WebResourceRequest() {
            public Uri getUrl() {
                return Uri.parse("https://cdn.example/interactive");
            }

            public boolean isForMainFrame() {
                return true;
            }

            public boolean isRedirect() {
                return false;
            }

            public boolean hasGesture() {
                return false;
            }

            public String getMethod() {
                return "GET";
            }

            public Map<String, String> getRequestHeaders() {
                return Map.of();
            }
        }, new WebResourceError() {
            public int getErrorCode() {
                return -2;
            }

            public CharSequence getDescription() {
                return "net::ERR_NAME_NOT_RESOLVED";
            }
        });
        assertEquals(List.of("success", "onAdShowFailure:-2 net::ERR_NAME_NOT_RESOLVED"), calls);

        // opened without a page, the browser closes at once
        ActivityController<RXBrowserActivity> empty = Robolectric.buildActivity(RXBrowserActivity.class,
                new Intent(game, RXBrowserActivity.class)).setup();
        // An intent with no page makes the browser finish during setup.
        assertTrue(empty.get().isFinishing());
        empty.pause().stop().destroy();
    }

    @Test
    public void pageCallsGetTheirAnswersAndOpenTheSelectedAd() {
        RXBrowserActivity page = openPage().get();
        RInterActiveJavaScriptInterface bridge = bridge(page);
        assertEquals("rx_icon_main", bridge.getBaseInof("unit_id"));
        assertEquals(Roulax.APP_ID, bridge.getBaseInof("appid"));
        // Only the length of session_id is fixed, so only the length is checked.
        assertEquals(36, bridge.getBaseInof("session_id").length());

        // Selecting an ad from the page makes the browser activity start a view intent for the
        // given click URL.
        bridge.onAdSelected("1", "com.solriren.tycoon", server.url() + "/click/ni-7001", 2);
        Intent opened = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals(server.url() + "/click/ni-7001", opened.getDataString());
    }

    @Test
    public void otherIconsOpenOutside() {
        // Unlike rx_icon_main, this unit opens no browser activity: the game itself starts a view
        // intent for its click URL.
        load("rx_icon_outside");
        RXSDKBridge.callNativeIconClick("rx_icon_outside");
        Intent opened = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals(server.url() + "/click/ni-7002", opened.getDataString());
    }
}
