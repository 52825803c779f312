/*
 * Renders native ads two ways. RXSDKBridge.showNative places a container of a given size and
 * position inside the game's player view. RoulaxNativeAdapter returns a CustomNativeAd whose media
 * view is the rendered RXNativeAd. The first test follows load, render, show, click and close in
 * callback order. The second counts impressions and clicks on the loaded ad and checks that a load
 * without unit_id is reported through onAdLoadError.
 */
package com.alrebex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alrebex.adapter.topon.RoulaxNativeAdapter;
import com.alrebex.bridge.RXBridgeNativeListener;
import com.alrebex.bridge.RXSDKBridge;
import com.alrebex.nativead.R;
import com.alrebex.out.nativead.RXNativeAd;
import com.alrebex.server.RoulaxServer;
import com.anythink.core.api.ATCustomLoadListener;
import com.anythink.core.api.BaseAd;
import com.anythink.nativead.unitgroup.api.CustomNativeAd;
import com.ms.sdk.plugin.unity.YTCustomUnityPlayerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class NativeTest {
    private final List<String> calls = new CopyOnWriteArrayList<>();

    @Test
    public void bridgeShowsTheNativeAdInPlaceThenClickAndClose() throws Exception {
        RoulaxServer server = Roulax.initSdk();
        Activity game = Roulax.start(YTCustomUnityPlayerActivity.class, null);
        RXSDKBridge.setRXNativeListener("rx_native_main", Roulax.record(RXBridgeNativeListener.class, calls));
        // Width 300 and height 250, then x 10 and y 20, as the container checks below confirm;
        // showNative loads first, so success comes before the render callbacks.
        RXSDKBridge.showNative("rx_native_main", 300, 250, 10, 20);
        Roulax.await(() -> calls.contains("onAdShow"));
        assertEquals(List.of("success", "onRenderSuccess", "onAdShow"), calls);

        // The player is the content view's first child, and the ad container is appended as the
        // player's last child.
        ViewGroup player = (ViewGroup) ((ViewGroup) game.findViewById(android.R.id.content)).getChildAt(0);
        ViewGroup container = (ViewGroup) player.getChildAt(player.getChildCount() - 1);
        assertEquals(10, container.getX(), 0);
        assertEquals(20, container.getY(), 0);
        assertEquals(300, container.getWidth());
        assertEquals(250, container.getHeight());
        View ad = container.getChildAt(0);
        // The title and call-to-action texts come from the offer the server returned.
        assertEquals("Idle Investor Tycoon", ((TextView) ad.findViewById(R.id.roulax_native_title)).getText().toString());
        assertEquals("Install", ((TextView) ad.findViewById(R.id.roulax_native_cta)).getText().toString());

        ad.performClick();
        assertEquals("onAdClick", calls.get(3));
        Roulax.await(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        assertEquals(server.url() + "/click/n-5001",
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());

        ad.findViewById(R.id.roulax_native_close).performClick();
        // Close removes the container asynchronously, so the test waits for it to lose its parent
        // before checking that onAdClose is the fifth callback.
        Roulax.await(() -> container.getParent() == null);
        assertEquals("onAdClose", calls.get(4));
    }

    @Test
    public void adapterLoadsANativeAdWhoseMediaViewIsTheRenderedAd() throws Exception {
        Roulax.initSdk();
        // A one-element array lets the anonymous listener hand the loaded ad back to the test
        // method.
        CustomNativeAd[] loaded = new CustomNativeAd[1];
        RoulaxNativeAdapter adapter = new RoulaxNativeAdapter();
        adapter.mLoadListener = new ATCustomLoadListener() {
            @Override
            public void onAdCacheLoaded(BaseAd... baseAds) {
                loaded[0] = (CustomNativeAd) baseAds[0];
            }

            @Override
            public void onAdLoadError(String errorCode, String errorMsg) {
                // Errors go into calls, so an empty list later shows the first load raised none.
                calls.add(errorMsg);
            }
        };
        adapter.loadCustomNetworkAd(RuntimeEnvironment.getApplication(),
                new HashMap<>(Map.of("app_id", Roulax.APP_ID, "unit_id", "rx_native_main")), null);
        Roulax.await(() -> loaded[0] != null);
        View media = loaded[0].getAdMediaView();
        assertTrue(media instanceof RXNativeAd);
        assertTrue(loaded[0].isNativeExpress());
        // The media view is not yet attached, and a second getAdMediaView call returns the same
        // instance instead of rendering again.
        assertNull(media.getParent());
        assertSame(media, loaded[0].getAdMediaView());

        Activity activity = Roulax.start(Activity.class, null);
        activity.setContentView(media);
        // Attaching the media view to a started activity counts one impression; impressions and
        // clicks are counters on the loaded ad.
        Roulax.await(() -> loaded[0].impressions == 1);
        media.performClick();
        assertEquals(1, loaded[0].clicks);
        assertTrue(calls.isEmpty());

        RoulaxNativeAdapter noUnit = new RoulaxNativeAdapter();
        noUnit.mLoadListener = adapter.mLoadListener;
        // Only app_id is given, so the adapter rejects the load with the message checked next.
        noUnit.loadCustomNetworkAd(activity, new HashMap<>(Map.of("app_id", Roulax.APP_ID)), null);
        assertEquals(List.of("appId or unitId is null"), calls);
    }
}
