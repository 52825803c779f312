/*
 * Checks how OfferToroManager reports to Unity. setUp clears UnityPlayer.sentMessages, builds an
 * activity, and registers the game object "OfferWall" with its callback method names and "|" as
 * separator. Each event should then appear in sentMessages as {object, method, message}, in order.
 * The tests cover init followed by opening and closing the wall, a credit, and init with empty
 * credentials.
 */
package com.fenrino.offertoro;

import static org.junit.Assert.assertArrayEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.offertoro.sdk.interfaces.OfferWallListener;
import com.offertoro.sdk.sdk.OffersInit;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class OfferToroManagerTest {
    private Activity activity;

    @Before
    public void setUp() {
        // sentMessages is static and outlives tests, so it is emptied to make indexes start at 0.
        UnityPlayer.sentMessages.clear();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        OfferToroManager.SetOfferWallListener("OfferWall", "OnInitSuccess", "OnInitFail", "OnOpen", "OnClose", "OnCredited", "|");
    }

    private static void assertSent(int index, String method, String message) {
        assertArrayEquals(new String[]{"OfferWall", method, message}, UnityPlayer.sentMessages.get(index));
    }

    @Test
    public void initThenShowReportsToTheGameObject() {
        OfferToroManager.InitOfferToro("app-1", "secret-1", "user-1", activity);
        assertSent(0, "OnInitSuccess", "");

        OfferToroManager.ShowOfferWall(activity);
        assertSent(1, "OnOpen", "");
        // The close is delivered through the main looper, so it is idled after dismissing the
        // dialog.
        ShadowDialog.getLatestDialog().dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        assertSent(2, "OnClose", "");
    }

    @Test
    public void creditSendsBothAmounts() throws Exception {
        OfferToroManager.InitOfferToro("app-1", "secret-1", "user-1", activity);
        // Reads the OffersInit singleton's private listener to fire a credit callback the way the
        // SDK would.
        Field field = OffersInit.class.getDeclaredField("listener");
        field.setAccessible(true);
        ((OfferWallListener) field.get(OffersInit.getInstance())).onOTOfferWallCredited(5, 20);
        // The int amounts 5 and 20 arrive as decimals joined by the registered "|" separator.
        assertSent(1, "OnCredited", "5.0|20.0");
    }

    @Test
    public void initWithoutCredentialsReportsTheFailure() {
        // An empty app id and secret fail init with a message instead of calling OfferToro.
        OfferToroManager.InitOfferToro("", "", "user-1", activity);
        assertSent(0, "OnInitFail", "app id or secret key is empty");
    }
}
