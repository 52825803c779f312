package com.ms.sdk.plugin.unity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.alrebex.Roulax;
import com.alrebex.bridge.RXBridgeBannerListener;
import com.alrebex.bridge.RXBridgeFlowIconListener;
import com.alrebex.bridge.RXBridgeInitListener;
import com.alrebex.bridge.RXBridgeRewardVideoListener;
import com.alrebex.bridge.RXSDKBridge;
import com.alrebex.playercommon.R;
import com.alrebex.server.RoulaxServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.FutureTask;

/**
 * Starts the app with Robolectric as its Android host (README: "Start the app"): launches the manifest's launcher
 * activity and follows the activities it starts, printing the log. Once the game runs, plays the game's scripts
 * against the Roulax server stand-in on a thread of their own, as Unity calls the SDK. Not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        ShadowLog.stream = System.out;
        // This class does not get AppStartTest's @Before, so the signing is installed here by
        // hand.
        new AppStartTest().installSigned();
        Application app = RuntimeEnvironment.getApplication();
        follow(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        System.out.println("==> running");

        // A server of its own, stopped at the end, rather than the shared one from
        // Roulax.server().
        RoulaxServer server = RoulaxServer.start();
        System.setProperty("roulax.server", server.url());
        FutureTask<Void> scripts = new FutureTask<>(() -> {
            playScripts();
            return null;
        });
        new Thread(scripts, "UnityMain").start();
        // The main thread keeps running the looper and starting whatever the scripts open, while
        // the scripts run on UnityMain; it stops once they finish.
        while (!scripts.isDone()) {
            Roulax.await(() -> scripts.isDone() || shadowOf(app).peekNextStartedActivity() != null);
            // After the scripts finish there may be no next activity; follow() returns at once on
            // null.
            follow(shadowOf(app).getNextStartedActivity());
        }
        // Rethrows a script's failure, wrapped in ExecutionException.
        scripts.get();
        server.stop();
    }

    /** Starts the activity and those it starts in turn, each given 30 s; a video ad's end card is closed. */
    private static void follow(Intent intent) throws ClassNotFoundException {
        while (intent != null) {
            System.out.println("==> starting " + intent.getComponent().getClassName());
            // A component that is not an Activity fails here with ClassCastException.
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Roulax.start(type, intent);
            // Thirty seconds of looper time, not wall time, so countdowns and timers run to their
            // end.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
            // Only a video's end card has this button; other activities return null.
            View close = activity.findViewById(R.id.roulax_video_end_card_close);
            if (close != null) {
                close.performClick();
            }
            // Ends when an activity starts no other.
            intent = shadowOf(activity).getNextStartedActivity();
        }
    }

    /** The game's scripts: each call as Unity makes it, each listener printing what comes back. */
    private static void playScripts() throws InterruptedException {
        List<String> init = heard("init");
        RXSDKBridge.init(Roulax.APP_ID, Roulax.record(RXBridgeInitListener.class, init));
        waitFor(init, "onSDKInitSuccess");

        List<String> banner = heard("banner");
        RXSDKBridge.setRXBannerListener("rx_banner_main", Roulax.record(RXBridgeBannerListener.class, banner));
        RXSDKBridge.showBanner("rx_banner_main", 1, 320, 50, 30000);
        waitFor(banner, "onAdShow");

        List<String> rewardVideo = heard("reward video");
        RXSDKBridge.setRXRewardVideoListener("rx_rv_main", Roulax.record(RXBridgeRewardVideoListener.class, rewardVideo));
        RXSDKBridge.loadRewardVideo("rx_rv_main");
        waitFor(rewardVideo, "success");
        System.out.println("<== reward video ready: " + RXSDKBridge.isRewardVideoReady("rx_rv_main"));
        RXSDKBridge.showRewardVideo("rx_rv_main");
        waitFor(rewardVideo, "onAdClose");

        List<String> flowIcon = heard("flow icon");
        RXSDKBridge.setRXFlowIconListener("rx_flow_main", Roulax.record(RXBridgeFlowIconListener.class, flowIcon));
        RXSDKBridge.loadFlowIcon("rx_flow_main");
        waitFor(flowIcon, "success");
        RXSDKBridge.showFlowIcon("rx_flow_main", false);
        waitFor(flowIcon, "onShow");
    }

    /** The calls a listener records, each printed as it comes. */
    private static List<String> heard(String ad) {
        // Printing in add() shows each call as the listener's thread records it.
        return new CopyOnWriteArrayList<>() {
            @Override
            public boolean add(String call) {
                System.out.println("<== " + ad + " " + call);
                return super.add(call);
            }
        };
    }

    private static void waitFor(List<String> calls, String call) throws InterruptedException {
        // Thirty seconds of wall time. This thread does not run the looper; the main thread does
        // it in start().
        long deadline = System.currentTimeMillis() + 30000;
        while (!calls.contains(call)) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("no " + call + " after " + calls);
            }
            Thread.sleep(10);
        }
    }
}
