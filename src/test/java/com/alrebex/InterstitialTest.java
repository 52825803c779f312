/*
 * Covers the interstitial both through the game-facing bridge and through
 * RoulaxInterstitialAdapter as a mediation SDK drives it. Robolectric records an activity start
 * without launching it, so after each show the test builds RXInterstitialActivity from the
 * recorded intent and clicks inside it. Recorded listener calls are compared as ordered lists,
 * which pins both which callbacks fire and their sequence.
 */
package com.alrebex;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.alrebex.adapter.topon.RoulaxInterstitialAdapter;
import com.alrebex.bridge.RXBridgeInterstitialListener;
import com.alrebex.bridge.RXSDKBridge;
import com.alrebex.interstitial.RXInterstitialActivity;
import com.alrebex.playercommon.R;
import com.anythink.core.api.ATCustomLoadListener;
import com.anythink.interstitial.unitgroup.api.CustomInterstitialEventListener;
import com.ms.sdk.plugin.unity.YTCustomUnityPlayerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class InterstitialTest {
    private final List<String> calls = new CopyOnWriteArrayList<>();
    private Activity game;

    @Before
    public void setUp() throws Exception {
        Roulax.initSdk();
        game = Roulax.start(YTCustomUnityPlayerActivity.class, null);
    }

    @Test
    public void bridgeShowsTheScreenWhichClosesWithoutAsking() {
        RXSDKBridge.setRXInterstitialListener("rx_iv_main", Roulax.record(RXBridgeInterstitialListener.class, calls));
        RXSDKBridge.loadInterstitial("rx_iv_main");
        Roulax.await(() -> calls.contains("success"));
        assertTrue(RXSDKBridge.isInterstitialReady("rx_iv_main"));
        RXSDKBridge.showInterstitial("rx_iv_main");
        RXInterstitialActivity screen = Roulax.start(RXInterstitialActivity.class, shadowOf(game).getNextStartedActivity());
        // After fourteen idle seconds, clicking the content reports onAdClick, and the close
        // button then finishes the screen with no step in between.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(14));
        screen.findViewById(android.R.id.content).performClick();
        screen.findViewById(R.id.roulax_ad_close).performClick();
        assertEquals(List.of("success", "onAdShow", "onAdClick", "onAdClose"), calls);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void nothingLoadedShowsNothing() {
        assertFalse(RXSDKBridge.isInterstitialReady("rx_iv_unloaded"));
        RXSDKBridge.showInterstitial("rx_iv_unloaded");
        // A unit that never loaded starts no activity, so the next recorded intent is null.
        assertNull(shadowOf(game).getNextStartedActivity());
    }

    @Test
    public void adapterLoadsAndShowsAsTopOnCallsIt() {
        RoulaxInterstitialAdapter adapter = new RoulaxInterstitialAdapter();
        // The listener fields are assigned directly, as the mediation SDK would do; the load gets
        // a mutable map carrying app_id and unit_id.
        adapter.mLoadListener = Roulax.record(ATCustomLoadListener.class, calls);
        adapter.mImpressListener = Roulax.record(CustomInterstitialEventListener.class, calls);
        adapter.loadCustomNetworkAd(game, new HashMap<>(Map.of("app_id", Roulax.APP_ID, "unit_id", "rx_iv_main")), null);
        // The first recorded call is the load result, so a non-empty list means the load has
        // finished.
        Roulax.await(() -> !calls.isEmpty());
        assertTrue(adapter.isAdReady());
        adapter.show(game);
        RXInterstitialActivity screen = Roulax.start(RXInterstitialActivity.class, shadowOf(game).getNextStartedActivity());
        screen.findViewById(R.id.roulax_ad_close).performClick();
        assertEquals(List.of("onAdCacheLoaded", "onInterstitialAdShow", "onInterstitialAdClose"), calls);
    }
}
