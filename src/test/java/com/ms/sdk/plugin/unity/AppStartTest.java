/*
 * Robolectric tests of the three ways SplashAdShowActivity can end. With the no-ads state set to
 * "True" it hands off to YTCustomUnityPlayerActivity at once. Otherwise it shows one splash view,
 * removes it once three seconds of main-looper time have passed, and then starts the game. It also
 * starts the game when the placements file named by the system property "anythink.placements"
 * holds no placements. Each test first gives the package a signature, and the property is cleared
 * after each test.
 */
package com.ms.sdk.plugin.unity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Looper;
import android.view.ViewGroup;

import com.ms.sdk.plugin.unity.impl.YTSDKUnitySdk;
import com.unity3d.player.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    /** The host installs the app signed, as a device does. */
    @Before
    public void installSigned() {
        Context app = RuntimeEnvironment.getApplication();
        PackageManager pm = app.getPackageManager();
        // The signature goes on Robolectric's mutable PackageInfo, so code that reads this
        // package's signatures through the PackageManager finds it.
        shadowOf(pm).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                new Signature[]{new Signature("308201a2a0030201020204")};
    }

    @After
    public void tearDown() {
        // System properties last for the whole JVM, so without this the empty placements file
        // would also be read by tests that run later.
        System.clearProperty("anythink.placements");
    }

    private static void assertGameStarted(SplashAdShowActivity splash) {
        // getNextStartedActivity removes and returns the oldest intent the activity started, or
        // null. With a null intent the next line throws instead of failing the assertion.
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(YTCustomUnityPlayerActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void noAdsGoesStraightToTheGame() {
        // The state is set before the activity is built, so setup() alone, with no looper idling,
        // must already have started the game.
        YTSDKUnitySdk.getInstance().updateNoAdState("True");
        assertGameStarted(Robolectric.buildActivity(SplashAdShowActivity.class).setup().get());
    }

    @Test
    public void filledSplashShowsThenDismissesToTheGame() {
        SplashAdShowActivity splash = Robolectric.buildActivity(SplashAdShowActivity.class).setup().get();
        // Idling runs the work posted during setup. The container must then hold exactly one
        // child, and no activity may have started yet.
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup container = splash.findViewById(R.id.splash_ad_container);
        assertEquals(1, container.getChildCount());
        assertNull(shadowOf(splash).getNextStartedActivity());

        // Advancing the main looper's clock by three seconds runs the delayed work, which must
        // empty the container and then start the game.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(0, container.getChildCount());
        assertGameStarted(splash);
        // The signature installed in installSigned must come back through the SDK as a
        // 60-character string.
        assertEquals(60, YTSDKUnitySdk.getInstance().getPkgSign().length());
    }

    @Test
    public void noFillGoesToTheGame() throws Exception {
        File empty = File.createTempFile("placements", ".json");
        // An empty JSON object means no placement is configured, and the test expects the activity
        // to go to the game without showing an ad.
        Files.writeString(empty.toPath(), "{}");
        System.setProperty("anythink.placements", empty.getPath());
        SplashAdShowActivity splash = Robolectric.buildActivity(SplashAdShowActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertGameStarted(splash);
    }
}
