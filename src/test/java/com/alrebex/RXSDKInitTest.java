/*
 * Checks SDK initialisation through RXSDKBridge.init and RoulaxInitManager. Before each test,
 * reflection clears the private initialized flag of RXSDK.INSTANCE so that init runs again. After
 * each test, Roulax.server() runs again, because initReportsEachFailure leaves the roulax.server
 * system property pointing at other addresses. The init helper waits until the listener answers
 * and returns "success" or the error message.
 */
package com.alrebex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.alrebex.adapter.topon.RoulaxInitManager;
import com.alrebex.bridge.RXBridgeInitListener;
import com.alrebex.bridge.RXBridgeRewardVideoListener;
import com.alrebex.bridge.RXSDKBridge;
import com.alrebex.cache.database.entity.Setting;
import com.alrebex.cache.database.repository.SettingRepository;
import com.alrebex.server.RoulaxServer;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RXSDKInitTest {

    /** Each test starts with an SDK that was not initialised. */
    @Before
    public void newSdk() throws Exception {
        // Reflection is needed because the field is private.
        Field initialized = RXSDK.class.getDeclaredField("initialized");
        initialized.setAccessible(true);
        initialized.set(RXSDK.INSTANCE, false);
    }

    @After
    public void pointAtTheServerStandIn() throws Exception {
        Roulax.server();
    }

    private static String init(String appId) {
        List<String> results = new ArrayList<>();
        RXSDKBridge.init(appId, new RXBridgeInitListener() {
            @Override
            public void onSDKInitSuccess() {
                results.add("success");
            }

            @Override
            public void onSDKInitFailure(String errorMsg) {
                results.add(errorMsg);
            }
        });
        // Waits for the first answer and returns only that one, which makes the asynchronous init
        // synchronous for the caller.
        Roulax.await(() -> !results.isEmpty());
        return results.get(0);
    }

    @Test
    public void initSucceedsAndStoresTheUnitSettings() throws Exception {
        Roulax.server();
        assertEquals("success", init(Roulax.APP_ID));
        assertTrue(RXSDK.INSTANCE.isInitialized());
        Setting banner = SettingRepository.INSTANCE.getSettingByUnitId("rx_banner_main");
        // Values stored from the init response: close button position 1 and cache time 600 for the
        // banner unit, and drag enabled for the default flow icon.
        assertEquals(1, banner.getCloseButtonPos());
        assertEquals(600L, banner.getAdCacheTime());
        assertEquals(1, SettingRepository.INSTANCE.getSettingByDefaultFlowIcon().getDragEnable());
    }

    @Test
    public void initReportsEachFailure() throws Exception {
        Roulax.server();
        // Failures are checked in turn: an empty app id, an app id the server rejects, a reply in
        // the wrong format, and no server listening at all.
        assertEquals("AppId Empty", init(""));
        assertEquals("AppId Not Match", init("rx-unknown-app"));

        // Port 0 lets the system pick a free port; every path answers with an HTML page, so the
        // response cannot be parsed.
        HttpServer notRoulax = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        notRoulax.createContext("/", exchange -> {
            byte[] body = "<html>maintenance</html>".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        notRoulax.start();
        System.setProperty("roulax.server", "http://127.0.0.1:" + notRoulax.getAddress().getPort());
        assertEquals("Parse Response Error", init(Roulax.APP_ID));
        notRoulax.stop(0);

        int closedPort;
        // Binding to port 0 and closing the socket gives a port that is most likely unused, so
        // connecting to it fails and init reports Serve Error.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        System.setProperty("roulax.server", "http://127.0.0.1:" + closedPort);
        assertEquals("Serve Error", init(Roulax.APP_ID));
        // Despite four init attempts, none succeeded, so the SDK stays uninitialised.
        assertFalse(RXSDK.INSTANCE.isInitialized());
    }

    @Test
    public void loadBeforeInitFails() {
        List<String> calls = new ArrayList<>();
        RXSDKBridge.setRXRewardVideoListener("rx_rv_early", Roulax.record(RXBridgeRewardVideoListener.class, calls));
        RXSDKBridge.loadRewardVideo("rx_rv_early");
        // The failure is asserted right after the call with no await, so it must be reported
        // synchronously through the listener.
        assertEquals(List.of("failure:SDK Not Initialized"), calls);
    }

    @Test
    public void initManagerAnswersTwoCallersFromOneRequest() throws Exception {
        RoulaxServer server = Roulax.server();
        int requests = server.requests("/init/v1").size();
        List<String> answers = new ArrayList<>();
        RXSDK.RXSDKInitListener listener = new RXSDK.RXSDKInitListener() {
            @Override
            public void onSDKInitSuccess() {
                answers.add("success");
            }

            @Override
            public void onSDKInitFailure(RXError error) {
                answers.add(error.getMsg());
            }
        };
        // Two init calls with the same listener get two success answers but add only one /init/v1
        // request, so the second caller is answered from the first request.
        RoulaxInitManager.INSTANCE.init(Roulax.APP_ID, listener);
        RoulaxInitManager.INSTANCE.init(Roulax.APP_ID, listener);
        Roulax.await(() -> answers.size() == 2);
        assertEquals(List.of("success", "success"), answers);
        assertEquals(requests + 1, server.requests("/init/v1").size());
    }
}
