/*
 * Robolectric tests for banners at three levels. The first is the bridge that places a banner in
 * the game's player view. The second is the SDK load-and-render path with its templates and markup
 * WebView. The third is the mediation adapter's load and bidding calls. Tests record listener
 * callbacks as strings in calls and assert their exact order. Tracking is checked by counting
 * requests the test server received on an offer's paths.
 */
package com.alrebex;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.alrebex.adapter.topon.RoulaxBannerAdapter;
import com.alrebex.banner.R;
import com.alrebex.bridge.RXBridgeBannerListener;
import com.alrebex.bridge.RXSDKBridge;
import com.alrebex.out.RXAdInfo;
import com.alrebex.out.RXSdkAd;
import com.alrebex.out.banner.RXBannerAd;
import com.alrebex.out.banner.RXBannerEventListener;
import com.alrebex.server.RoulaxServer;
import com.anythink.core.api.ATBiddingResult;
import com.anythink.core.api.ATCustomLoadListener;
import com.ms.sdk.plugin.unity.YTCustomUnityPlayerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class BannerTest {
    /**
     * JUnit creates a new instance for each test, so this list starts empty every time.
     * CopyOnWriteArrayList allows callbacks to append from any thread while assertions read it.
     */
    private final List<String> calls = new CopyOnWriteArrayList<>();

    /** The bridge keeps one banner container for the game's one activity: each test has a new game. */
    @Before
    public void newGame() throws Exception {
        // The bridge's static fields outlive a test, so each is set back to null before the SDK is
        // initialised again.
        for (String name : List.of("bannerContainer", "bannerRefreshTask")) {
            Field field = RXSDKBridge.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, null);
        }
        Roulax.initSdk();
    }

    /**
     * Starts the game activity, registers a recording listener and asks the bridge for a 320 by 50
     * banner with a refresh value of 30000. The refresh test matches that value by idling 30
     * seconds. It returns once onAdShow is recorded.
     */
    private static FrameLayout showBanner(String unitId, int type, List<String> calls) {
        Activity game = Roulax.start(YTCustomUnityPlayerActivity.class, null);
        RXSDKBridge.setRXBannerListener(unitId, Roulax.record(RXBridgeBannerListener.class, calls));
        RXSDKBridge.showBanner(unitId, type, 320, 50, 30000);
        Roulax.await(() -> calls.contains("onAdShow"));
        // The banner container is the last child of the player view, which is the first child of
        // the content view.
        ViewGroup player = (ViewGroup) ((ViewGroup) game.findViewById(android.R.id.content)).getChildAt(0);
        return (FrameLayout) player.getChildAt(player.getChildCount() - 1);
    }

    @Test
    public void showBannerRendersAtTheBottomAndRefreshes() {
        Roulax.fetchTemplate("rx_banner_main", 10020);
        FrameLayout container = showBanner("rx_banner_main", 1, calls);
        // Order on first show: load success, then render success, then show.
        assertEquals(List.of("success", "onRenderSuccess", "onAdShow"), calls);
        View player = (View) container.getParent();
        // Type 1 pins the container to the bottom: its top equals the player height minus the
        // banner height of 50.
        assertEquals(player.getHeight() - 50, container.getY(), 0);
        View first = container.getChildAt(0);
        assertEquals("Idle Investor Tycoon", ((TextView) first.findViewById(R.id.roulax_tv_banner_name)).getText().toString());

        // Idling the main looper 30 seconds triggers a refresh, whose three callbacks bring calls
        // to 6.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(30));
        Roulax.await(() -> calls.size() == 6);
        // The refreshed banner replaces the old view instead of stacking: there is still one
        // child, and it is a different object.
        assertEquals(1, container.getChildCount());
        assertNotSame(first, container.getChildAt(0));
    }

    @Test
    public void typeZeroPutsTheBannerAtTheTop() {
        // Type 0 places the container's top at y 0.
        assertEquals(0, showBanner("rx_banner_small", 0, calls).getY(), 0);
    }

    @Test
    public void noBidReachesTheListener() {
        Roulax.start(YTCustomUnityPlayerActivity.class, null);
        RXSDKBridge.setRXBannerListener("rx_banner_empty", Roulax.record(RXBridgeBannerListener.class, calls));
        RXSDKBridge.showBanner("rx_banner_empty", 1, 320, 50, 30000);
        Roulax.await(() -> !calls.isEmpty());
        // With no offer for this unit, only the load failure arrives, and no render or show
        // callbacks follow.
        assertEquals(List.of("failure:No Bid"), calls);
    }

    /** Loads the unit's banner and renders it in a visible activity, as the bridge does. */
    private ViewGroup render(String unitId) {
        // A plain activity whose FrameLayout content receives the rendered view.
        Activity activity = Roulax.start(Activity.class, null);
        FrameLayout container = new FrameLayout(activity);
        activity.setContentView(container);
        // A one-element array lets the anonymous listener store the loaded ad from inside its
        // callback.
        RXBannerAd[] loaded = new RXBannerAd[1];
        RXSDK.INSTANCE.createRXSdkAd().loadBanner(activity, unitId, new RXSdkAd.RXBannerAdListener() {
            @Override
            public void success(RXAdInfo adInfo, RXBannerAd bannerAd) {
                loaded[0] = bannerAd;
            }

            @Override
            public void failure(RXAdInfo adInfo, RXError error) {
                calls.add("failure:" + error.getMsg());
            }
        });
        Roulax.await(() -> loaded[0] != null);
        loaded[0].setRXBannerListener(new RXBannerEventListener() {
            @Override
            public void onRenderSuccess(View view) {
                calls.add("onRenderSuccess");
                // Only a detached view is added, since addView throws for a view that already has
                // a parent.
                if (view.getParent() == null) {
                    container.addView(view);
                }
            }

            @Override
            public void onRenderFail(RXAdInfo adInfo, RXError error) {
                calls.add("onRenderFail:" + error.getMsg());
            }

            @Override
            public void onAdShow(RXAdInfo adInfo) {
                calls.add("onAdShow");
            }

            @Override
            public void onAdClick(RXAdInfo adInfo) {
                calls.add("onAdClick");
            }

            @Override
            public void onAdClose(RXAdInfo adInfo) {
                calls.add("onAdClose");
            }
        });
        loaded[0].render();
        // Idling the main looper runs any tasks render posted before the caller checks the view.
        shadowOf(getMainLooper()).idle();
        // The banner ad object is itself the view group that callers inspect.
        return (ViewGroup) loaded[0];
    }

    /**
     * Visibility of the child with the given id; it throws if the banner has no such child.
     */
    private static int visibility(View banner, int id) {
        return banner.findViewById(id).getVisibility();
    }

    @Test
    public void imageOffersRenderTheirTemplate() {
        // Each block fetches a template for its unit before rendering, then checks which layers
        // that template shows.
        Roulax.fetchTemplate("rx_banner_single", 10019);
        View single = render("rx_banner_single");
        // Single-image template: the image layer is visible and the normal layer is gone.
        assertEquals(View.VISIBLE, visibility(single, R.id.roulax_layer_banner_single_img));
        assertEquals(View.GONE, visibility(single, R.id.roulax_layer_banner_normal));

        Roulax.fetchTemplate("rx_banner_main", 10020);
        View large = render("rx_banner_main");
        assertEquals(View.VISIBLE, visibility(large, R.id.roulax_layer_banner_normal));
        assertEquals(View.VISIBLE, visibility(large, R.id.roulax_iv_banner_icon));
        assertEquals("Grow your business while you are away",
                ((TextView) large.findViewById(R.id.roulax_tv_banner_intro)).getText().toString());
        assertEquals("Install", ((TextView) large.findViewById(R.id.roulax_btn_banner_install)).getText().toString());

        Roulax.fetchTemplate("rx_banner_small", 10018);
        View small = render("rx_banner_small");
        assertEquals(View.VISIBLE, visibility(small, R.id.roulax_layer_banner_normal));
        // The small template has no icon view, unlike the large one, but still shows the name.
        assertNull(small.findViewById(R.id.roulax_iv_banner_icon));
        assertEquals("Idle Investor Tycoon", ((TextView) small.findViewById(R.id.roulax_tv_banner_name)).getText().toString());
        // Three renders give three onRenderSuccess and onAdShow pairs; load success is not
        // recorded by render's listener.
        assertEquals(List.of("onRenderSuccess", "onAdShow", "onRenderSuccess", "onAdShow", "onRenderSuccess", "onAdShow"), calls);
    }

    @Test
    public void admOfferRendersItsMarkupInAWebView() {
        ViewGroup banner = render("rx_banner_adm");
        ViewGroup adm = banner.findViewById(R.id.roulax_layer_banner_adm);
        assertEquals(View.VISIBLE, adm.getVisibility());
        WebView webView = (WebView) adm.getChildAt(0);
        assertTrue(shadowOf(webView).getLastLoadDataWithBaseURL().data.contains(
                "<div id=\"ad\" style=\"color:#1b5e20\">Idle Investor Tycoon</div>"));
        // Nothing is reported while the markup is still loading.
        assertTrue(calls.isEmpty());

        // already on screen when its markup finishes loading
        Roulax.start(Activity.class, null).setContentView(banner);
        // Finishing the page while the banner is attached produces render success and show
        // together.
        shadowOf(webView).getWebViewClient().onPageFinished(webView, "about:blank");
        shadowOf(getMainLooper()).idle();
        assertEquals(List.of("onRenderSuccess", "onAdShow"), calls);

        // a link of the markup opens outside (here no app handles it) and is the ad's click
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        // The click callback is asserted even though checkActivities(true) makes the unresolved
        // start throw.
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "https://tycoon.example/");
        assertEquals("onAdClick", calls.get(2));

        WebView failing = (WebView) ((ViewGroup) render("rx_banner_adm").findViewById(R.id.roulax_layer_banner_adm)).getChildAt(0);
        // A load error followed by onPageFinished ends in onRenderFail with the markup load
        // message instead of a show.
        shadowOf(failing).getWebViewClient().onReceivedError(failing, null, null);
        shadowOf(failing).getWebViewClient().onPageFinished(failing, "about:blank");
        // Index 3 comes after the first banner's onRenderSuccess, onAdShow and onAdClick.
        assertEquals("onRenderFail:Ad Markup Load Error", calls.get(3));
    }

    @Test
    public void closeButtonAppearsAfterTheSettingsDelayInItsCorner() {
        FrameLayout container = showBanner("rx_banner_main", 1, calls);
        ConstraintLayout banner = (ConstraintLayout) container.getChildAt(0);
        // Counted before the delay, so the close button is found as the next child added.
        int children = banner.getChildCount();
        // After 1 second nothing is added, and by 2 seconds the close button is appended.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(children, banner.getChildCount());
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        View close = banner.getChildAt(children);
        ConstraintLayout.LayoutParams corner = (ConstraintLayout.LayoutParams) close.getLayoutParams();
        // Constrained to the parent's start and top, which is the top-start corner.
        assertEquals(ConstraintLayout.LayoutParams.PARENT_ID, corner.startToStart);
        assertEquals(ConstraintLayout.LayoutParams.PARENT_ID, corner.topToTop);

        // Clicking close empties the container and reports onAdClose last.
        close.performClick();
        assertEquals(0, container.getChildCount());
        assertEquals("onAdClose", calls.get(calls.size() - 1));
    }

    @Test
    public void clickOpensTheOfferAndTracks() throws Exception {
        RoulaxServer server = Roulax.server();
        // Baselines, so the checks below compare increases rather than totals.
        int impressions = server.requests("/track/imp/b-1003").size();
        int notices = server.requests("/track/notice/b-1003").size();
        int clicks = server.requests("/click/b-1003").size();
        View banner = render("rx_banner_small");
        // Rendering alone sends one impression request.
        Roulax.await(() -> server.requests("/track/imp/b-1003").size() == impressions + 1);
        banner.performClick();
        assertEquals("onAdClick", calls.get(calls.size() - 1));
        Roulax.await(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The click opens the offer's click URL on the test server as an ACTION_VIEW intent.
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals(server.url() + "/click/b-1003", opened.getDataString());
        Roulax.await(() -> server.requests("/track/notice/b-1003").size() == notices + 1);
        // A second click brings the click URL to two hits, while the notice stays one above its
        // baseline.
        banner.performClick();
        Roulax.await(() -> server.requests("/click/b-1003").size() == clicks + 2);
        assertEquals(notices + 1, server.requests("/track/notice/b-1003").size());
    }

    @Test
    public void marketOfferOpensGooglePlay() {
        // A market-type offer opens a market details URI for its package instead of a web URL.
        render("rx_banner_market").performClick();
        Roulax.await(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        assertEquals("market://details?id=com.solriren.tycoon",
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
    }

    @Test
    public void adapterLoadsAndBidsAsTopOnCallsIt() {
        Context context = RuntimeEnvironment.getApplication();
        // A plain load with app and unit ids reports onAdCacheLoaded and exposes an RXBannerAd as
        // the banner view.
        RoulaxBannerAdapter plain = new RoulaxBannerAdapter();
        plain.mLoadListener = Roulax.record(ATCustomLoadListener.class, calls);
        plain.loadCustomNetworkAd(context, new HashMap<>(Map.of("app_id", Roulax.APP_ID, "unit_id", "rx_banner_small")), null);
        Roulax.await(() -> !calls.isEmpty());
        assertEquals(List.of("onAdCacheLoaded"), calls);
        assertTrue(plain.getBannerView() instanceof RXBannerAd);

        RoulaxBannerAdapter bidding = new RoulaxBannerAdapter();
        ATBiddingResult[] bid = new ATBiddingResult[1];
        // Two bidding rounds on one adapter each succeed with price 2.25; the last round's token
        // is used for the load.
        for (int round = 0; round < 2; round++) {
            bid[0] = null;
            bidding.startBiddingRequest(context, new HashMap<>(Map.of("app_id", Roulax.APP_ID, "unit_id", "rx_banner_bid")),
                    null, result -> bid[0] = result);
            Roulax.await(() -> bid[0] != null);
            assertTrue(bid[0].isSuccess);
            assertEquals(2.25, bid[0].price, 0);
        }
        bidding.mLoadListener = Roulax.record(ATCustomLoadListener.class, calls);
        bidding.loadCustomNetworkAd(context, new HashMap<>(Map.of("payload", bid[0].token)), null);
        Roulax.await(() -> calls.size() == 2);
        assertEquals("onAdCacheLoaded", calls.get(1));
        // The cached bid is used up by the first load, so a second load with the same token fails.
        bidding.loadCustomNetworkAd(context, new HashMap<>(Map.of("payload", bid[0].token)), null);
        assertEquals("onAdLoadError:Bidding cache is null", calls.get(2));

        RoulaxBannerAdapter noUnit = new RoulaxBannerAdapter();
        noUnit.mLoadListener = Roulax.record(ATCustomLoadListener.class, calls);
        // Without a unit id the load fails at once, so it is asserted without waiting.
        noUnit.loadCustomNetworkAd(context, new HashMap<>(Map.of("app_id", Roulax.APP_ID)), null);
        assertEquals("onAdLoadError:app id or unit id is null", calls.get(3));
    }
}
