/*
 * Robolectric tests of two YTSDKUnitySdk settings. The first is the exit text that
 * changeCurrentLanguageConfig selects for each language name, with English for a name the SDK
 * doesn't know. The second is the no-ads state, which must read "False" before any update and be
 * written under the key isNoAdStr to the shared preferences file setting.xml.
 */
package com.ms.sdk.plugin.unity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ms.sdk.plugin.unity.impl.YTSDKUnitySdk;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class YTSDKUnitySdkTest {

    @Test
    public void eachLanguageGivesItsExitTextAndAnUnknownOneEnglish() {
        // Map.of takes at most ten pairs, and this map uses all ten. Its iteration order is not
        // fixed, so each language is checked independently of the others. "Klingon" is a name the
        // SDK must not know, so it expects the English text.
        Map<String, String> texts = Map.of(
                "English", "Click again to exit",
                "German", "Zum Beenden erneut klicken",
                "French", "Cliquez à nouveau pour sortir",
                "Japanese", "もう一度クリックすると終了します",
                "ChineseTraditional", "再次點擊退出",
                "Vietnamese", "Nhấp lại để thoát",
                "Thai", "คลิกอีกครั้งเพื่ออออก",
                "Indonesian", "Klik lagi untuk keluar",
                "Portuguese", "Clique novamente para sair",
                "Klingon", "Click again to exit");
        YTSDKUnitySdk sdk = YTSDKUnitySdk.getInstance();
        texts.forEach((language, text) -> {
            sdk.changeCurrentLanguageConfig(language);
            // The language is the assertion message, so a failure names the language whose text
            // was wrong.
            assertEquals(language, text, sdk.getCurrentExitGameLanguage());
        });
    }

    @Test
    public void noAdsStateIsReadBackAndKeptForTheNextStart() throws Exception {
        YTSDKUnitySdk sdk = YTSDKUnitySdk.getInstance();
        // A new install with no stored value must read "False".
        assertEquals("False", sdk.getIsNoAdsState());
        sdk.updateNoAdState("True");
        assertEquals("True", sdk.getIsNoAdsState());

        // Shared preferences named "setting" live in shared_prefs/setting.xml under the app's data
        // directory. Reading the raw XML shows the value was saved, not only kept in memory.
        File stored = new File(RuntimeEnvironment.getApplication().getDataDir(), "shared_prefs/setting.xml");
        assertTrue(Files.readString(stored.toPath()).contains("<string name=\"isNoAdStr\">True</string>"));
    }
}
