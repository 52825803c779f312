/*
 * Robolectric tests of four static Utils helpers: clipboard, country, time zone and vibration.
 * Each result is checked through the shadow of the system service fetched from the application
 * context, so Utils must reach those same application-wide services.
 */
package com.ms.sdk.plugin.unity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.os.Vibrator;
import android.telephony.TelephonyManager;

import com.zenbevio.tools.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {
    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void copiesTextToTheClipboard() {
        Utils.CopyTextToClipboard("invite-code-42");
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        // The copied text must be the first item of the clipboard's primary clip.
        assertEquals("invite-code-42", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    @Config(qualifiers = "de-rAT")
    public void countriesComeFromTheLocaleAndTheNetwork() {
        // The qualifiers set the locale to German in Austria. getCountry must give the locale's
        // country, "AT", while RealGetCountry must give the network country ISO exactly as set, in
        // lowercase.
        assertEquals("AT", Utils.getCountry());
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setNetworkCountryIso("ch");
        assertEquals("ch", Utils.RealGetCountry());
    }

    @Test
    public void zoneIsTheRawOffsetInHours() {
        TimeZone saved = TimeZone.getDefault();
        try {
            // Kolkata's raw offset is 5.5 hours and must give 5, so any part of an hour is
            // dropped. New York's raw offset is -5 hours with no daylight-saving shift, so the
            // result does not depend on the date the test runs.
            TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
            assertEquals(5, Utils.getZone());
            TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
            assertEquals(-5, Utils.getZone());
        } finally {
            // The default time zone is JVM-wide, so it is restored even when an assertion fails.
            TimeZone.setDefault(saved);
        }
    }

    @Test
    public void vibratesForTheTimeAndStops() {
        Vibrator vibrator = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);
        Utils.openShake(300);
        // openShake(300) must start the vibrator for 300 milliseconds, and closeShake must stop
        // it.
        assertTrue(shadowOf(vibrator).isVibrating());
        assertEquals(300, shadowOf(vibrator).getMilliseconds());
        Utils.closeShake();
        assertFalse(shadowOf(vibrator).isVibrating());
    }
}
