/*
 * Drives the floating flow icon over a game activity through RXSDKBridge, advancing Robolectric's
 * main looper by hand to reach timed behaviour. setUp starts the SDK and the game. showFlowIcon
 * then loads the icon, shows it through Roulax.fromScript, idles the looper and takes the decor
 * view's last child as the icon. A recording listener appends callback names to calls, so tests
 * compare the ordered list. Impressions and refreshes are counted on /track/imp/f-6001 and /sdk/v1
 * against baselines taken before each action.
 */
package com.alrebex;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.alrebex.bridge.RXBridgeFlowIconListener;
import com.alrebex.bridge.RXSDKBridge;
import com.alrebex.flowicon.R;
import com.alrebex.flowicon.manager.FlowIconLayout;
import com.alrebex.server.RoulaxServer;
import com.ms.sdk.plugin.unity.YTCustomUnityPlayerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class FlowIconTest {
    /**
     * Copy-on-write list, so callbacks can be appended while the test iterates or reads it.
     */
    private final List<String> calls = new CopyOnWriteArrayList<>();
    private RoulaxServer server;
    private Activity game;

    @Before
    public void setUp() throws Exception {
        server = Roulax.initSdk();
        game = Roulax.start(YTCustomUnityPlayerActivity.class, null);
    }

    private ViewGroup decor() {
        return (ViewGroup) game.getWindow().getDecorView();
    }

    /** The game loads the flow icon and shows it; returns the icon floating over the game. */
    private FlowIconLayout showFlowIcon() {
        RXSDKBridge.setRXFlowIconListener("rx_flow_main", Roulax.record(RXBridgeFlowIconListener.class, calls));
        RXSDKBridge.loadFlowIcon("rx_flow_main");
        // Show only after the load reports success; the icon is attached through the main looper,
        // so idle() must run before the decor view is read.
        Roulax.await(() -> calls.contains("success"));
        Roulax.fromScript(() -> RXSDKBridge.showFlowIcon("rx_flow_main", false));
        shadowOf(getMainLooper()).idle();
        // Relies on the icon being the last view added to the decor view.
        return (FlowIconLayout) decor().getChildAt(decor().getChildCount() - 1);
    }

    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are both now, and the final 0 is the meta state, so each call
        // is a plain single-pointer event at the given view coordinates.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    @Test
    public void iconFloatsOverTheGameAndRefreshesItsOffer() {
        int impressions = server.requests("/track/imp/f-6001").size();
        FlowIconLayout icon = showFlowIcon();
        assertEquals(List.of("success", "onCreated", "onShow"), calls);
        // A newly shown icon sits at the left edge and one fifth of the way down the decor view,
        // within a pixel of rounding.
        assertEquals(0, icon.getX(), 0);
        assertEquals(decor().getHeight() / 5f, icon.getY(), 1);
        Roulax.await(() -> server.requests("/track/imp/f-6001").size() == impressions + 1);

        int requests = server.requests("/sdk/v1").size();
        // Ten idle seconds on the main looper bring on the offer refresh: one more /sdk/v1 request
        // followed by a second impression.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(10));
        Roulax.await(() -> server.requests("/sdk/v1").size() == requests + 1);
        Roulax.await(() -> server.requests("/track/imp/f-6001").size() == impressions + 2);
    }

    @Test
    public void dragMovesItAndIdleHalfHidesItUntilTouched() {
        FlowIconLayout icon = showFlowIcon();
        float x = icon.getX();
        float y = icon.getY();
        touch(icon, MotionEvent.ACTION_DOWN, 10, 10);
        // Moves in five steps from (10,10) to (60,110); the icon should follow by the total delta,
        // 50 across and 100 down, from where it started.
        for (int step = 1; step <= 5; step++) {
            touch(icon, MotionEvent.ACTION_MOVE, 10 + 10 * step, 10 + 20 * step);
        }
        touch(icon, MotionEvent.ACTION_UP, 60, 110);
        assertEquals(x + 50, icon.getX(), 0);
        assertEquals(y + 100, icon.getY(), 0);

        // After five idle seconds the icon switches to its non-light template and slides half its
        // width past the left edge; a new touch-down restores the light template and x 0.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertFalse(icon.getTemplate().isLight());
        assertEquals(-icon.getWidth() / 2f, icon.getX(), 0);
        touch(icon, MotionEvent.ACTION_DOWN, 1, 1);
        assertTrue(icon.getTemplate().isLight());
        assertEquals(0, icon.getX(), 0);
    }

    @Test
    public void clickOpensTheOfferAndTheCloseButtonDismissesAfterItsDelay() {
        FlowIconLayout icon = showFlowIcon();
        // Clicking the content reports onClick as the fourth callback, after success, onCreated
        // and onShow; the activity start is awaited because it may be issued asynchronously.
        icon.findViewById(R.id.roulax_flowicon_blame).performClick();
        assertEquals("onClick", calls.get(3));
        Roulax.await(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        assertEquals(server.url() + "/click/f-6001",
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());

        View close = icon.findViewById(R.id.roulax_flowicon_close);
        // The close button starts hidden; after three idle seconds the click dismisses the icon
        // and detaches it from the decor view.
        assertEquals(View.GONE, close.getVisibility());
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3));
        close.performClick();
        assertEquals("onDismiss", calls.get(4));
        assertNull(icon.getParent());
    }

    @Test
    public void hideDismissAndShowBeforeLoad() {
        FlowIconLayout icon = showFlowIcon();
        Roulax.fromScript(() -> RXSDKBridge.hideFlowIcon("rx_flow_main"));
        shadowOf(getMainLooper()).idle();
        assertEquals(View.GONE, icon.getVisibility());
        Roulax.fromScript(() -> RXSDKBridge.dismissFlowIcon("rx_flow_main"));
        shadowOf(getMainLooper()).idle();
        assertNull(icon.getParent());
        assertEquals(List.of("success", "onCreated", "onShow", "onHide", "onDismiss"), calls);

        // Showing a unit that was never loaded must leave the decor view's child count unchanged.
        int children = decor().getChildCount();
        RXSDKBridge.showFlowIcon("rx_flow_unloaded", false);
        shadowOf(getMainLooper()).idle();
        assertEquals(children, decor().getChildCount());
    }
}
