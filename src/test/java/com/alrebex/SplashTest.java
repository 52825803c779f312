/*
 * Runs the splash ad under Robolectric through the bridge, the SDK's public API and the TopOn
 * adapter. loadAndShow starts a game activity, records the bridge listener into calls, loads and
 * waits for "success", then shows the splash and launches the activity that show started. The skip
 * countdown is driven by advancing the main looper's clock. Tests cover stored settings in
 * SettingRepository (skip placement), a unit's fetched template (layout), and a slow unit (load
 * timeout). Because the repository and the SDK persist across tests, any test that changes a
 * setting puts it back.
 */
package com.alrebex;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.alrebex.adapter.topon.RoulaxSplashAdapter;
import com.alrebex.bridge.RXBridgeSplashListener;
import com.alrebex.bridge.RXSDKBridge;
import com.alrebex.bridge.RXSplashBridgeActivity;
import com.alrebex.cache.database.entity.Setting;
import com.alrebex.cache.database.repository.SettingRepository;
import com.alrebex.out.RXAdInfo;
import com.alrebex.out.RXSdkAd;
import com.alrebex.out.splash.RXSplashAd;
import com.alrebex.splash.R;
import com.anythink.core.api.ATCustomLoadListener;
import com.anythink.splashad.unitgroup.api.CustomSplashEventListener;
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
public class SplashTest {
    /**
     * JUnit creates a new test object per test, so each test gets its own thread-safe list for
     * callbacks that arrive while await polls.
     */
    private final List<String> calls = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() throws Exception {
        Roulax.initSdk();
    }

    /** The game loads the unit's splash through the bridge and shows it. */
    private RXSplashBridgeActivity loadAndShow(String unitId) {
        Activity game = Roulax.start(YTCustomUnityPlayerActivity.class, null);
        RXSDKBridge.setRXSplashListener(unitId, Roulax.record(RXBridgeSplashListener.class, calls));
        // The second argument bounds the load. 5 is enough for the normal units, while with 1
        // rx_splash_slow reports timeout instead (see slowServerAnswersTimeout).
        RXSDKBridge.loadSplash(unitId, 5);
        Roulax.await(() -> calls.contains("success"));
        RXSDKBridge.showSplash(unitId);
        // showSplash records the start of RXSplashBridgeActivity on the game activity.
        // Roulax.start launches it and marks its window visible, and that visibility is what makes
        // onShowSuccess fire.
        return Roulax.start(RXSplashBridgeActivity.class, shadowOf(game).getNextStartedActivity());
    }

    private static String skipText(Activity splash) {
        return ((TextView) splash.findViewById(R.id.roulax_splash_skip)).getText().toString();
    }

    @Test
    public void splashCountsDownFromTheSettingsDelayThenCloses() {
        RXSplashBridgeActivity splash = loadAndShow("rx_splash_main");
        assertEquals(List.of("success", "onShowSuccess"), calls);
        assertEquals(View.VISIBLE, splash.findViewById(R.id.roulax_splash_skip).getVisibility());
        assertEquals("Play now >", ((TextView) splash.findViewById(R.id.roulax_splash_cta)).getText().toString());

        // At 4.6 s into the 5 s countdown the label still reads 1 and the activity stays open.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(4600));
        assertEquals("Skip in 1", skipText(splash));
        assertFalse(splash.isFinishing());
        // At exactly 5.0 s the splash dismisses itself and finishes.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(400));
        assertEquals("onDismiss", calls.get(calls.size() - 1));
        assertTrue(splash.isFinishing());
    }

    @Test
    public void newerSettingPlacesTheSkipAndOutsideTheCornersHidesOnlyIt() {
        Setting setting = new Setting();
        setting.setUnitId("rx_splash_main");
        setting.setCloseButtonDelayTime(5);
        SettingRepository.INSTANCE.updateOrAddSetting(setting);
        // A setting saved without a position reads back 2.
        assertEquals(2, SettingRepository.INSTANCE.getSettingByUnitId("rx_splash_main").getCloseButtonPos());
        // Position 0 is outside the corners, so only the skip button is hidden; the ad content,
        // the content view's first child, stays visible.
        setting.setCloseButtonPos(0);
        SettingRepository.INSTANCE.updateOrAddSetting(setting);
        // The finally block restores position 2 because the repository outlives the test, and
        // later tests expect the default placement.
        try {
            RXSplashBridgeActivity splash = loadAndShow("rx_splash_main");
            assertEquals(View.GONE, splash.findViewById(R.id.roulax_splash_skip).getVisibility());
            assertEquals(View.VISIBLE, ((ViewGroup) splash.findViewById(android.R.id.content)).getChildAt(0).getVisibility());
        } finally {
            setting.setCloseButtonPos(2);
            SettingRepository.INSTANCE.updateOrAddSetting(setting);
        }
    }

    @Test
    public void clickOpensTheOfferAndSkipCloses() throws Exception {
        RXSplashBridgeActivity splash = loadAndShow("rx_splash_main");
        ((ViewGroup) splash.findViewById(android.R.id.content)).getChildAt(0).performClick();
        assertEquals("onClick", calls.get(calls.size() - 1));
        Roulax.await(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        assertEquals(Roulax.server().url() + "/click/s-2001",
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());

        splash.findViewById(R.id.roulax_splash_skip).performClick();
        assertEquals("onDismiss", calls.get(calls.size() - 1));
        assertTrue(splash.isFinishing());
    }

    @Test
    public void slowServerAnswersTimeout() {
        RXSDKBridge.setRXSplashListener("rx_splash_slow", Roulax.record(RXBridgeSplashListener.class, calls));
        RXSDKBridge.loadSplash("rx_splash_slow", 1);
        // await's own idle() doesn't move the clock, so each poll also advances 100 ms to let the
        // SDK's timeout timer fire while the server is still slow.
        Roulax.await(() -> {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
            return !calls.isEmpty();
        });
        // Only "timeout" is reported: neither success nor failure follows it.
        assertEquals(List.of("timeout"), calls);
    }

    /** The unit's splash view, loaded through the SDK. */
    private static View splashView(String unitId, Activity activity) {
        RXSplashAd[] loaded = new RXSplashAd[1];
        // failure and timeout are ignored, so a load that doesn't succeed ends as await's timeout.
        RXSDK.INSTANCE.createRXSdkAd().loadSplash(unitId, 5, new RXSdkAd.RXSplashAdListener() {
            @Override
            public void success(RXAdInfo adInfo, RXSplashAd splashAd) {
                loaded[0] = splashAd;
            }

            @Override
            public void failure(RXAdInfo adInfo, RXError error) {
            }

            @Override
            public void timeout(RXAdInfo adInfo) {
            }
        });
        Roulax.await(() -> loaded[0] != null);
        return loaded[0].getSplashView(activity);
    }

    /** The portrait layout centres the call to action, the landscape one puts it at the end. */
    private static boolean portrait(View splash) {
        View cta = splash.findViewById(R.id.roulax_splash_cta);
        // Landscape ends the CTA's start constraint somewhere other than the parent, so this is
        // false for it.
        return ((ConstraintLayout.LayoutParams) cta.getLayoutParams()).startToStart == ConstraintLayout.LayoutParams.PARENT_ID;
    }

    @Test
    public void templateChoosesTheLayoutAndNoTemplateFollowsTheScreen() {
        Activity activity = Roulax.start(Activity.class, null);
        // A unit's fetched template sets the layout whatever the screen orientation is.
        Roulax.fetchTemplate("rx_splash_port", 10023);
        assertTrue(portrait(splashView("rx_splash_port", activity)));
        Roulax.fetchTemplate("rx_splash_land", 10024);
        assertFalse(portrait(splashView("rx_splash_land", activity)));

        // rx_splash_main has no template, so its layout follows the configuration: portrait by
        // default.
        assertTrue(portrait(splashView("rx_splash_main", activity)));
        RuntimeEnvironment.setQualifiers("+land");
        // A new activity is started so its views are inflated under the landscape qualifier.
        assertFalse(portrait(splashView("rx_splash_main", Roulax.start(Activity.class, null))));
    }

    @Test
    public void adapterLoadsAndShowsAsTopOnCallsIt() {
        RoulaxSplashAdapter adapter = new RoulaxSplashAdapter();
        adapter.mLoadListener = Roulax.record(ATCustomLoadListener.class, calls);
        adapter.mImpressionListener = Roulax.record(CustomSplashEventListener.class, calls);
        adapter.loadCustomNetworkAd(RuntimeEnvironment.getApplication(),
                new HashMap<>(Map.of("app_id", Roulax.APP_ID, "splash_unit_id", "rx_splash_main")), null);
        Roulax.await(() -> !calls.isEmpty());
        // Loading reports only onAdCacheLoaded until show is called.
        assertEquals(List.of("onAdCacheLoaded"), calls);
        assertTrue(adapter.isAdReady());

        Activity activity = Roulax.start(Activity.class, null);
        FrameLayout container = new FrameLayout(activity);
        activity.setContentView(container);
        // show adds the splash view into the container, so the skip button is then reachable
        // through the activity.
        adapter.show(activity, container);
        shadowOf(getMainLooper()).idle();
        container.getChildAt(0).performClick();
        activity.findViewById(R.id.roulax_splash_skip).performClick();
        assertEquals(List.of("onAdCacheLoaded", "onSplashAdShow", "onSplashAdClicked", "onSplashAdDismiss"), calls);

        RoulaxSplashAdapter noUnit = new RoulaxSplashAdapter();
        noUnit.mLoadListener = Roulax.record(ATCustomLoadListener.class, calls);
        // No splash_unit_id is passed, so the error is reported synchronously. It lands at index
        // 4, after the four events above.
        noUnit.loadCustomNetworkAd(activity, new HashMap<>(Map.of("app_id", Roulax.APP_ID)), null);
        assertEquals("onAdLoadError:app_id or splash_unit_id is empty!", calls.get(4));
    }
}
