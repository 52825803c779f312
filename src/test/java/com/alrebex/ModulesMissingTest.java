package com.alrebex;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.alrebex.adapter.topon.RoulaxInterstitialAdapter;
import com.alrebex.adapter.topon.RoulaxNativeAdapter;
import com.alrebex.bridge.RXBridgeFlowIconListener;
import com.alrebex.bridge.RXBridgeInterstitialListener;
import com.alrebex.bridge.RXBridgeNativeIconListener;
import com.alrebex.bridge.RXBridgeNativeListener;
import com.alrebex.bridge.RXSDKBridge;
import com.anythink.core.api.ATBaseAdAdapter;
import com.anythink.core.api.ATCustomLoadListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/** The ad types whose modules are not joined yet answer that their library is missing. */
@RunWith(RobolectricTestRunner.class)
public class ModulesMissingTest {
    private static final String MISSING = "failure:" + RXError.Companion.getAD_MISSING_AD_LIBRARY().getMsg();

    @Test
    public void bridgeLoadsReportTheMissingLibrary() throws Exception {
        Roulax.initSdk();
        List<String> calls = new CopyOnWriteArrayList<>();
        RXSDKBridge.setRXInterstitialListener("m_iv", Roulax.record(RXBridgeInterstitialListener.class, calls));
        RXSDKBridge.setRXFlowIconListener("m_flow", Roulax.record(RXBridgeFlowIconListener.class, calls));
        RXSDKBridge.setRXNativeIconListener("m_icon", Roulax.record(RXBridgeNativeIconListener.class, calls));
        RXSDKBridge.setRXNativeListener("m_native", Roulax.record(RXBridgeNativeListener.class, calls));

        RXSDKBridge.loadInterstitial("m_iv");
        RXSDKBridge.loadFlowIcon("m_flow");
        RXSDKBridge.loadNativeIcon("m_icon");
        RXSDKBridge.showNative("m_native", 300, 250, 0, 0);
        Roulax.await(() -> calls.size() == 4);
        assertEquals(List.of(MISSING, MISSING, MISSING, MISSING), calls);
    }

    @Test
    public void adapterLoadsReportTheMissingLibrary() throws Exception {
        Roulax.initSdk();
        Context context = RuntimeEnvironment.getApplication();
        List<String> calls = new CopyOnWriteArrayList<>();
        Map<String, Object> extras = Map.of("app_id", Roulax.APP_ID, "unit_id", "m_unit");
        for (ATBaseAdAdapter adapter : List.of(new RoulaxInterstitialAdapter(),
                new RoulaxNativeAdapter())) {
            adapter.mLoadListener = Roulax.record(ATCustomLoadListener.class, calls);
            adapter.loadCustomNetworkAd(context, new HashMap<>(extras), null);
        }
        Roulax.await(() -> calls.size() == 2);
        String missing = "onAdLoadError:" + RXError.Companion.getAD_MISSING_AD_LIBRARY().getMsg();
        assertEquals(List.of(missing, missing), calls);
    }
}
