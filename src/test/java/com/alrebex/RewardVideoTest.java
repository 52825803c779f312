/*
 * Runs the reward video ad end to end under Robolectric. setUp makes sure the SDK is initialised
 * against the local RoulaxServer. Most tests then load "rx_rv_main" through the bridge, the SDK's
 * public API or the TopOn adapter, show it from a started game activity, and move playback on by
 * advancing the main looper's clock. Listener calls land by name in the shared calls list through
 * Roulax.record, so assertions can check the exact order of events. Request counts from
 * server.requests(path) check tracking. The last test builds EndCardView directly for each end
 * card id.
 */
package com.alrebex;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alrebex.adapter.topon.RoulaxRewardVideoAdapter;
import com.alrebex.bridge.RXBridgeRewardVideoListener;
import com.alrebex.bridge.RXSDKBridge;
import com.alrebex.cache.database.entity.OfferVideo;
import com.alrebex.cache.database.entity.Setting;
import com.alrebex.out.RXAdInfo;
import com.alrebex.out.RXSdkAd;
import com.alrebex.out.reward.RXRewardVideoAd;
import com.alrebex.out.reward.RXRewardVideoEventListener;
import com.alrebex.playercommon.R;
import com.alrebex.playercommon.ui.EndCardView;
import com.alrebex.playercommon.ui.InteractiveView;
import com.alrebex.reward.RXRewardVideoActivity;
import com.alrebex.server.RoulaxServer;
import com.anythink.core.api.ATCustomLoadListener;
import com.anythink.rewardvideo.unitgroup.api.CustomRewardedVideoEventListener;
import com.ms.sdk.plugin.unity.YTCustomUnityPlayerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class RewardVideoTest {
    /**
     * Thread-safe because callbacks append to it while Roulax.await polls it. JUnit builds a new
     * test object for each method, so every test starts with an empty list.
     */
    private final List<String> calls = new CopyOnWriteArrayList<>();
    /**
     * Roulax keeps one server for the whole run, so its request lists grow across tests. Tests
     * therefore read a count before acting and compare against it afterwards.
     */
    private RoulaxServer server;

    @Before
    public void setUp() throws Exception {
        // init runs only while RXSDK is not yet initialised; every later test reuses that SDK.
        server = Roulax.initSdk();
    }

    private static void play(long millis) {
        // Advancing the main looper's clock runs every task that falls due within millis, so
        // timers posted by the player fire as if that much playback time had passed.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** The screen the ad's show() started from the current activity. */
    private static RXRewardVideoActivity screen(Activity from) {
        // Pops the intent that show() started from the activity and launches it through
        // Roulax.start, which makes the window visible; the ad reports its show from that
        // visibility.
        return Roulax.start(RXRewardVideoActivity.class, shadowOf(from).getNextStartedActivity());
    }

    /** Loads the unit's reward video through the SDK, recording its events. */
    private RXRewardVideoAd load(String unitId) {
        RXRewardVideoAd[] loaded = new RXRewardVideoAd[1];
        // A failed load is ignored, so it surfaces only as await's "timed out" assertion after 10
        // s.
        RXSDK.INSTANCE.createRXSdkAd().loadRewardVideo(unitId, new RXSdkAd.RXRewardVideoAdListener() {
            @Override
            public void success(RXAdInfo adInfo, RXRewardVideoAd rewardVideoAd) {
                loaded[0] = rewardVideoAd;
            }

            @Override
            public void failure(RXAdInfo adInfo, RXError error) {
            }
        });
        Roulax.await(() -> loaded[0] != null);
        // The listener is attached after loading, so calls never holds a load event; tests using
        // load() therefore expect lists that begin with "onAdShow".
        loaded[0].setRewardVideoEventListener(Roulax.record(RXRewardVideoEventListener.class, calls));
        return loaded[0];
    }

    @Test
    public void bridgePlaysRewardsAtEightyPercentAndClosesFromTheEndCard() {
        Activity game = Roulax.start(YTCustomUnityPlayerActivity.class, null);
        // The baseline is taken before showing, so closes tracked by earlier tests don't count.
        int tracked = server.requests("/track/video/r-3001/close").size();
        // The bridge listener records the load's "success" as well as the show events, which is
        // why the lists here start with it.
        RXSDKBridge.setRXRewardVideoListener("rx_rv_main", Roulax.record(RXBridgeRewardVideoListener.class, calls));
        RXSDKBridge.loadRewardVideo("rx_rv_main");
        Roulax.await(() -> calls.contains("success"));
        assertTrue(RXSDKBridge.isRewardVideoReady("rx_rv_main"));
        RXSDKBridge.showRewardVideo("rx_rv_main");
        RXRewardVideoActivity screen = screen(game);
        assertEquals(List.of("success", "onAdShow"), calls);

        // The reward must fall between 16.0 s and 16.5 s of played time. calls.get(2) pins it as
        // the third event, right after success and onAdShow.
        play(16000);
        assertFalse(calls.contains("onRewarded"));
        play(500);
        assertEquals("onRewarded", calls.get(2));
        // At 20.5 s the end card is up, and its CTA and title come from the offer the server
        // returned.
        play(4000);
        TextView cta = screen.findViewById(R.id.roulax_rv_end_card_cta);
        assertEquals("Install", cta.getText().toString());
        assertEquals("Idle Investor Tycoon", ((TextView) screen.findViewById(R.id.roulax_video_end_card_title)).getText().toString());

        screen.findViewById(R.id.roulax_video_end_card_close).performClick();
        assertEquals(List.of("success", "onAdShow", "onRewarded", "onAdClose"), calls);
        assertTrue(screen.isFinishing());
        // Tracking requests go out asynchronously, so each one is awaited. "> 0" tolerates hits
        // already left by earlier tests.
        for (String event : List.of("loaded", "first_quartile", "midpoint", "third_quartile", "complete")) {
            Roulax.await(() -> server.requests("/track/video/r-3001/" + event).size() > 0);
        }
        // Closing must add exactly one close hit, compared with the baseline from the start of the
        // test.
        Roulax.await(() -> server.requests("/track/video/r-3001/close").size() == tracked + 1);
    }

    @Test
    public void closingBeforeTheEndAsksFirst() {
        Activity game = Roulax.start(YTCustomUnityPlayerActivity.class, null);
        RXRewardVideoAd ad = load("rx_rv_main");
        ad.setAlertDialogText("Stay to earn 50 coins");
        ad.show();
        RXRewardVideoActivity screen = screen(game);
        // At 5 s the video is still short of its reward, so the close button asks before leaving.
        play(5000);
        screen.findViewById(R.id.roulax_ad_close).performClick();
        TextView alert = screen.findViewById(com.alrebex.reward.R.id.roulax_video_alert_text);
        assertEquals("Stay to earn 50 coins", alert.getText().toString());

        // Cancel removes the alert from the view tree and keeps the activity running.
        screen.findViewById(com.alrebex.reward.R.id.roulax_video_alert_cancel).performClick();
        assertNull(screen.findViewById(com.alrebex.reward.R.id.roulax_video_alert_text));
        assertFalse(screen.isFinishing());

        screen.findViewById(R.id.roulax_ad_close).performClick();
        screen.findViewById(com.alrebex.reward.R.id.roulax_video_alert_confirm).performClick();
        // onRewarded is absent because the ad was closed at 5 s.
        assertEquals(List.of("onAdShow", "onAdClose"), calls);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void clickOpensTheOfferAndTracksTheNoticeOnce() {
        Activity game = Roulax.start(YTCustomUnityPlayerActivity.class, null);
        int notices = server.requests("/track/notice/r-3001").size();
        load("rx_rv_main").show();
        RXRewardVideoActivity screen = screen(game);
        View content = screen.findViewById(android.R.id.content);
        // Each click is reported, yet the notice request must be tracked only once (see the last
        // await).
        content.performClick();
        content.performClick();
        assertEquals(List.of("onAdShow", "onAdClick", "onAdClick"), calls);
        // The offer opens from the application context only after work off the main thread, so the
        // test waits for it.
        Roulax.await(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(server.url() + "/click/r-3001", opened.getDataString());
        Roulax.await(() -> server.requests("/track/notice/r-3001").size() == notices + 1);
    }

    @Test
    public void showingAgainWithNothingCachedFails() {
        Activity game = Roulax.start(YTCustomUnityPlayerActivity.class, null);
        RXRewardVideoAd ad = load("rx_rv_main");
        ad.show();
        screen(game);
        assertFalse(ad.isReady());
        // The first show used up the cached ad, so this show still starts the screen, which
        // finishes at once and reports CACHE_NULL. The recorder appends the last argument after
        // ":".
        ad.show();
        assertTrue(screen(game).isFinishing());
        assertEquals(List.of("onAdShow", "onAdShowFail:" + RXError.Companion.getCACHE_NULL()), calls);
    }

    @Test
    public void adapterLoadsShowsAndRewardsAsTopOnCallsIt() {
        Activity game = Roulax.start(YTCustomUnityPlayerActivity.class, null);
        RoulaxRewardVideoAdapter adapter = new RoulaxRewardVideoAdapter();
        // TopOn sets these fields itself; the test assigns them directly the same way.
        adapter.mLoadListener = Roulax.record(ATCustomLoadListener.class, calls);
        adapter.mImpressionListener = Roulax.record(CustomRewardedVideoEventListener.class, calls);
        adapter.loadCustomNetworkAd(game, new HashMap<>(Map.of("app_id", Roulax.APP_ID, "unit_id", "rx_rv_main")), null);
        Roulax.await(() -> !calls.isEmpty());
        assertTrue(adapter.isAdReady());
        adapter.show(game);
        RXRewardVideoActivity screen = screen(game);
        // 21 s covers the whole playback, including the reward seen at about 16.5 s in the first
        // test, and brings up the end card.
        play(21000);
        screen.findViewById(R.id.roulax_video_end_card_close).performClick();
        // The adapter turns SDK events into TopOn's callback names, in the same order.
        assertEquals(List.of("onAdCacheLoaded", "onRewardedVideoAdPlayStart", "onReward", "onRewardedVideoAdClosed"), calls);
    }

    @Test
    public void endCardFollowsItsId() {
        Activity activity = Roulax.start(Activity.class, null);
        for (int id : new int[]{101, 102, 103, 104, 105, 106, 107, 108}) {
            OfferVideo offer = new OfferVideo();
            offer.setEndCardId(id);
            offer.setEndCard("https://cdn.example/end.jpg");
            offer.setEndCardCta("Play now");
            EndCardView card = new EndCardView(activity, offer, new Setting(), null);
            // Only ids 101, 102, 104 and 106 show the offer info block; the others hide it.
            boolean basic = id == 101 || id == 102 || id == 104 || id == 106;
            assertEquals(id + " info", basic ? View.VISIBLE : View.GONE,
                    card.findViewById(R.id.roulax_video_end_card_offer_info).getVisibility());
            View image = card.findViewById(R.id.roulax_video_end_card_image);
            // Id 104 has no image view at all, and only 102 places the image in a LinearLayout.
            assertEquals(id + " image", id != 104, image != null);
            assertEquals(id + " layout", id == 102, image != null && image.getLayoutParams() instanceof LinearLayout.LayoutParams);
            assertEquals("Play now", ((TextView) card.findViewById(R.id.roulax_rv_end_card_cta)).getText().toString());
        }

        OfferVideo image = new OfferVideo();
        image.setEndCard("https://cdn.example/end.png");
        EndCardView imageCard = new EndCardView(activity, image, new Setting(), null);
        // An offer with no CTA text falls back to "install".
        assertEquals("install", ((TextView) imageCard.findViewById(R.id.roulax_rv_end_card_cta)).getText().toString());

        OfferVideo page = new OfferVideo();
        page.setEndCard("<html><body style=\"color:#1b5e20\">Idle Investor</body></html>");
        EndCardView pageCard = new EndCardView(activity, page, new Setting(), null);
        // An HTML end card becomes the card's last child, an InteractiveView wrapping a WebView.
        // That WebView is loaded with the markup unchanged through loadDataWithBaseURL.
        InteractiveView interactive = (InteractiveView) pageCard.getChildAt(pageCard.getChildCount() - 1);
        assertEquals(page.getEndCard(), shadowOf((WebView) interactive.getChildAt(0)).getLastLoadDataWithBaseURL().data);
    }
}
