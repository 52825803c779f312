package com.alrebex;

import static org.junit.Assert.assertEquals;

import com.alrebex.bridge.RXBridgeNativeIconListener;
import com.alrebex.bridge.RXSDKBridge;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The ad types whose modules are not joined yet answer that their library is missing. */
@RunWith(RobolectricTestRunner.class)
public class ModulesMissingTest {
    private static final String MISSING = "failure:" + RXError.Companion.getAD_MISSING_AD_LIBRARY().getMsg();

    @Test
    public void bridgeLoadsReportTheMissingLibrary() throws Exception {
        Roulax.initSdk();
        List<String> calls = new CopyOnWriteArrayList<>();
        RXSDKBridge.setRXNativeIconListener("m_icon", Roulax.record(RXBridgeNativeIconListener.class, calls));

        RXSDKBridge.loadNativeIcon("m_icon");
        Roulax.await(() -> calls.size() == 1);
        assertEquals(List.of(MISSING), calls);
    }
}
