package com.alrebex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.alrebex.cache.database.repository.TemplateRepository;
import com.alrebex.core.BaseAdLoadController;
import com.alrebex.server.RoulaxServer;

import org.robolectric.Robolectric;

import java.lang.reflect.Proxy;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.function.BooleanSupplier;

/** Test support: the Roulax server stand-in that the SDK is pointed at, and waiting for the SDK's answers. */
public final class Roulax {
    public static final String APP_ID = "rx-idle-investor";
    private static RoulaxServer server;

    private Roulax() {
    }

    /**
     * Starts the server once per process and reuses it across tests. The property is set on every
     * call, not only on start, so the SDK's next request goes to this server even if the property
     * was changed in between.
     */
    public static synchronized RoulaxServer server() throws Exception {
        if (server == null) {
            server = RoulaxServer.start();
        }
        System.setProperty("roulax.server", server.url());
        return server;
    }

    /** Runs the main looper until the condition holds (requests answer on worker threads). */
    public static void await(BooleanSupplier condition) {
        // Ten seconds of wall time. Each pass first runs what the worker threads posted to the
        // main looper, then checks the condition.
        long deadline = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            // Checked only after the condition, so a condition that holds on the last pass still
            // passes.
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Calls the bridge as the game's scripts do: from a thread of their own, not Android's main thread. */
    public static void fromScript(Runnable call) {
        FutureTask<Void> script = new FutureTask<>(call, null);
        // The caller blocks in get() until the call returns, so the call runs while the main
        // looper is not being idled.
        new Thread(script, "UnityMain").start();
        try {
            script.get();
        } catch (InterruptedException | ExecutionException e) {
            // The call's own failure becomes the cause, so its assertion message shows in the
            // report.
            throw new AssertionError(e.getCause());
        }
    }

    /**
     * A listener of the interface that records each call: the method's name, and after ":" its last argument
     * when it has more than one (the error message of a failure).
     */
    public static <T> T record(Class<T> type, List<String> calls) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            if (method.getDeclaringClass() == Object.class) {
                // equals and hashCode answer by identity and are not recorded, so the listener can
                // be used as a key by whoever holds it.
                return method.getName().equals("equals") ? proxy == args[0] : System.identityHashCode(proxy);
            }
            // For example onAdLoadError(code, "no fill") is recorded as "onAdLoadError:no fill",
            // and a call with one argument or none as its bare name.
            calls.add(method.getName() + (args != null && args.length > 1 ? ":" + args[args.length - 1] : ""));
            return null;
        }));
    }

    /**
     * Starts the activity and makes its window visible, as the window manager of a device does: Robolectric's
     * doesn't report the app window visible at SDK 35, and the ads report their show from window visibility.
     */
    public static <T extends Activity> T start(Class<T> type, Intent intent) {
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        // Without this the ad never reports its show.
        activity.getWindow().getDecorView().getViewRootImpl().dispatchAppVisibility(true);
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** Starts a unit's load as the ad modules' loaders do: BaseAdLoadController.load() refreshes its template. */
    public static void loadTemplate(String unitId) {
        // The callbacks are empty: the load's effect is read only from the stored template.
        new BaseAdLoadController(unitId, 0.0) {
            @Override
            public int getAdType() {
                return 2;
            }

            @Override
            public void onRequestSuccess(String what, String json) {
            }

            @Override
            public void onRequestFail(String what, RXError error) {
            }
        }.load();
    }

    /** Fetches the unit's template from the server stand-in and waits until it is stored. */
    public static void fetchTemplate(String unitId, int templateId) {
        loadTemplate(unitId);
        // Waits for this template id, not just any template, so one stored earlier for the unit
        // doesn't end the wait.
        await(() -> TemplateRepository.INSTANCE.getTemplateByUnitId(unitId).getTemplateId() == templateId);
    }

    /** Initialises the SDK against the server stand-in. */
    public static RoulaxServer initSdk() throws Exception {
        RoulaxServer roulax = server();
        // Initialises once per process; later calls reuse the SDK as it is.
        if (!RXSDK.INSTANCE.isInitialized()) {
            // Written by the listener on another thread and polled by await; null means no answer
            // yet.
            String[] result = new String[1];
            RXSDK.INSTANCE.init(APP_ID, new RXSDK.RXSDKInitListener() {
                @Override
                public void onSDKInitSuccess() {
                    result[0] = "success";
                }

                @Override
                public void onSDKInitFailure(RXError error) {
                    result[0] = error.getMsg();
                }
            });
            await(() -> result[0] != null);
            // On failure the assertion shows the error message in place of "success".
            assertEquals("success", result[0]);
        }
        return roulax;
    }
}
