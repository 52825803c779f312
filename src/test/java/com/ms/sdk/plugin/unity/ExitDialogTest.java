/*
 * Robolectric tests of the exit dialog that YTCustomUnityPlayerActivity shows for the back key.
 * Before each test the YTSDKUnitySdk singleton is cleared by reflection, so the main-view state
 * and exit callback from an earlier test don't carry over. The back key opens nothing until the
 * main-view state is "True". After that the key is consumed, and the activity's static alert field
 * holds a showing dialog filled with a native ad's title, description, button label and source.
 * One test follows the exit button to the callback. The other closes the ad and checks that a
 * later back press shows the ad again.
 */
package com.ms.sdk.plugin.unity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.ms.sdk.plugin.unity.impl.YTSDKUnitySdk;
import com.unity3d.player.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ExitDialogTest {

    /** A new game session starts outside the main view. */
    @Before
    public void newSdk() throws Exception {
        // Writing null into the private static field named instance makes the next getInstance()
        // call build a new object. For a static field, Field.set ignores its first argument, so
        // null is passed there.
        Field instance = YTSDKUnitySdk.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    private static String text(AlertDialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void backKeyInMainViewShowsTheNativeAdAndExitReachesTheCallback() {
        YTCustomUnityPlayerActivity game = Robolectric.buildActivity(YTCustomUnityPlayerActivity.class).setup().get();
        // Idle first, so the work posted while the activity was set up has run before the first
        // key press.
        shadowOf(Looper.getMainLooper()).idle();
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        game.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        // Outside the main view the back key must not open any dialog. What onKeyDown returns in
        // that case is not checked.
        assertNull(ShadowDialog.getLatestDialog());

        List<Object> exits = new ArrayList<>();
        // The callback records each exit code it receives. After the exit button is clicked,
        // exactly one code, 0, is expected.
        YTSDKUnitySdk.getInstance().setQuikCallBack((code, msg, data) -> exits.add(code));
        YTSDKUnitySdk.getInstance().updateCurrentInMainViewState("True");
        assertTrue(game.onKeyDown(KeyEvent.KEYCODE_BACK, back));

        // alert is a static field, so it is read from the class and holds the dialog shown most
        // recently.
        AlertDialog alert = YTCustomUnityPlayerActivity.alert;
        assertTrue(alert.isShowing());
        assertEquals(View.VISIBLE, alert.findViewById(R.id.rl_panel).getVisibility());
        assertEquals("Idle Investor Tycoon", text(alert, R.id.native_ad_title));
        assertEquals("Grow your business while you are away", text(alert, R.id.native_ad_desc));
        assertEquals("Install", text(alert, R.id.native_ad_install_btn_new));
        assertEquals("Solriren Games", text(alert, R.id.native_ad_from));

        // performClick runs the click listener on the calling thread, so the callback must already
        // have been reached without idling the looper.
        alert.findViewById(R.id.bt_exit_game).performClick();
        assertEquals(List.of(0), exits);
    }

    @Test
    public void closingTheAdDismissesTheDialogAndLoadsAgain() {
        YTCustomUnityPlayerActivity game = Robolectric.buildActivity(YTCustomUnityPlayerActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        YTSDKUnitySdk.getInstance().updateCurrentInMainViewState("True");
        game.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));

        AlertDialog alert = YTCustomUnityPlayerActivity.alert;
        alert.findViewById(R.id.native_ad_close).performClick();
        assertFalse(alert.isShowing());
        // Idling lets the work queued after the close run. The next back press must then fill a
        // new dialog, read again from the static field, with the same title.
        shadowOf(Looper.getMainLooper()).idle();
        game.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("Idle Investor Tycoon", text(YTCustomUnityPlayerActivity.alert, R.id.native_ad_title));
    }
}
