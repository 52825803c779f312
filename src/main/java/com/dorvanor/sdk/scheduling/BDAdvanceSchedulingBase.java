/*
 * Loads, schedules and chooses an ad for one slot. loadAD first serves a cached ad. Otherwise it
 * posts a request on the SDK thread pool, which stores either parallel rounds or a serial list and
 * messages the handler; the handler's callback then calls selectNext. Serial mode dispatches one
 * item at a time and advances on each failure. Parallel mode dispatches a whole round at once and
 * chooses an ad by first success, by a user-wait pick, or when the round timer ends; successes
 * arriving after a pick are cached. An app-channel path lets the host supply its own ad through
 * BDAppChannelListener, with its events reported. Subclasses provide dispatchAds, showAd and
 * notifyAdFailed.
 */
package com.dorvanor.sdk.scheduling;

import android.app.Activity;
import android.content.Context;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.dorvanor.sdk.BDAdvanceBaseAppNative;
import com.dorvanor.sdk.BDAppChannelListener;
import com.dorvanor.sdk.entity.AdItem;
import com.dorvanor.sdk.entity.ReportEvent;
import com.dorvanor.sdk.dispatch.AdRequester;
import com.dorvanor.sdk.dispatch.AdResponse;
import com.dorvanor.sdk.dispatch.AdRound;
import com.dorvanor.sdk.dispatch.ChannelResult;
import com.dorvanor.sdk.dispatch.cache.AdCache;
import com.dorvanor.sdk.util.DeviceInfo;
import com.dorvanor.sdk.util.Logger;
import com.dorvanor.sdk.util.SafeHandler;
import com.dorvanor.sdk.manager.BDAdvanceConfig;
import com.dorvanor.sdk.manager.BDManager;
import com.dorvanor.sdk.tools.DebugLog;
import com.dorvanor.sdk.tools.Warnings;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public abstract class BDAdvanceSchedulingBase extends BDAdvanceBaseAppNative {

    /**
     * The item that showAd presents. It is set from the cache, from a success callback, or from a
     * round pick.
     */
    public AdItem currentAd;
    public int positionScene;
    public String adSlotId;
    public boolean fromCache = false;
    public String selectedChannel;
    public WeakReference<Activity> activityRef;
    /**
     * Set from the response. It decides whether a failure rechecks the round or moves down the
     * serial list.
     */
    public boolean parallelMode;
    /**
     * Remaining parallel rounds, consumed from the front by selectNextRound.
     */
    public List<AdRound> rounds;


    public AdRound currentRound;
    public List<AdItem> currentRoundAds;


    public CountDownTimer userWaitTimer;
    /**
     * Milliseconds left of the in-round wait, lowered by 100 on each tick while needUserWait is
     * true.
     */
    public int userWaitTime = 500;
    /**
     * When true, successes are cached instead of shown, so the wait pick can choose among them.
     */
    public boolean needUserWait = false;
    /**
     * Once true for the current round, later successes go only to the cache, and checkScheduling
     * does nothing. selectNextRound resets it.
     */
    public boolean adSelected = false;
    /**
     * Set when the round timer finishes. It lets checkScheduling pick even if the round is not yet
     * ready.
     */
    public boolean waitFinished = false;
    /**
     * Message 0 means the request succeeded and selection starts. Message 1 means it failed. Any
     * exception during selection is also turned into a failure callback.
     */
    public final Handler.Callback messageCallback = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            try {
                switch (msg.what) {
                    case 0:
                        selectNext();
                        break;
                    case 1:
                        String errorMessage = "Please confirm whether the ad slot ID is correct";
                        Logger.log(errorMessage);
                        notifyAdFailed(-1000, "无广告数据");
                        break;
                }
            } catch (Exception e) {
                notifyAdFailed(-1000, "无广告数据");
            }
            return true;
        }
    };
    public ArrayList<AdItem> serialAds;
    /**
     * Receives the worker's message, so that selection runs on the handler's thread rather than on
     * the pool thread.
     */
    public final Handler handler = new SafeHandler(messageCallback);
    public BDAppChannelListener appChannelListener;
    public AdItem appChannelAd;
    public String appChannelResultKey = "APP_CHANLE_RESULT";

    /**
     * Only one of activityRef and contextRef is ever set. Both are weak, so this object does not
     * keep the activity or context alive.
     */
    public BDAdvanceSchedulingBase(Activity activity, String adSlotId) {
        this.activityRef = new WeakReference<>(activity);
        this.adSlotId = adSlotId;
    }

    public WeakReference<Context> contextRef;

    public BDAdvanceSchedulingBase(Context context, String adSlotId) {
        this.contextRef = new WeakReference<>(context);
        this.adSlotId = adSlotId;
    }

    public Activity getActivity() {
        if (activityRef == null) {
            return null;
        }
        return activityRef.get();
    }

    public Context getContext() {
        // An activity is preferred over the plain context when both could exist.
        if (getActivity() != null) {
            return getActivity();
        }
        if (contextRef == null) {
            return null;
        }
        return contextRef.get();
    }

    public abstract void dispatchAds(List<AdItem> adItems);

    public abstract void showAd();

    /**
     * Without an app-channel listener, the app-channel callbacks only log a warning and report
     * nothing.
     */
    public void onAppAdClicked() {
        if (appChannelListener != null) {
            ReportEvent event = new ReportEvent(6, 4, adSlotId, 1104);
            event.setAd(appChannelAd);
            getReportUtils().track(event).send(getContext());
        } else {
            Warnings.warn("appChannelListener is null, please setAppChannelListener.");
        }
    }

    ;

    public void onAppAdClose() {

    }

    ;

    public void onAppAdFailed(int errCode, String errMsg) {
        // The failure is routed into scheduling first, which releases the item and moves on,
        // before the event is reported.
        if (appChannelAd != null) {
            onAdLoadFailed(appChannelAd);
        }
        if (appChannelListener != null) {
            ReportEvent event = new ReportEvent(4, 4, adSlotId, 1102, errCode);
            event.setAd(appChannelAd);
            getReportUtils().track(event).send(getContext());
        } else {
            Warnings.warn("appChannelListener is null, please setAppChannelListener.");
        }
    }

    ;

    public void onAppAdShow() {
        if (appChannelListener != null) {
            ReportEvent event = new ReportEvent(5, 4, adSlotId, 1103);
            event.setAd(appChannelAd);
            getReportUtils().track(event).send(getContext());
        } else {
            Warnings.warn("appChannelListener is null, please setAppChannelListener.");
        }
    }

    ;

    public void onAppAdSuccess() {
        // Passes into the normal success path under the app-channel result key, so the ad may be
        // shown or cached like any other.
        if (appChannelAd != null) {
            onGetAdSuccess(appChannelAd, new ChannelResult(appChannelResultKey));
        }
        if (appChannelListener != null) {
            ReportEvent event = new ReportEvent(4, 4, adSlotId, 1101);
            event.setAd(appChannelAd);
            getReportUtils().track(event).send(getContext());
        } else {
            Warnings.warn("appChannelListener is null, please setAppChannelListener.");
        }
    }

    public void setAppChannelListener(BDAppChannelListener appChannelListener) {
        this.appChannelListener = appChannelListener;
    }

    public abstract void notifyAdFailed(int errCode, String errMsg);

    private void checkScheduling() {
        DebugLog.log("---checkScheduling:" + waitFinished);
        // Runs after each parallel failure and at timeout. It picks only once per round, and only
        // after the timer has ended or the round reports ready.
        if (adSelected) {
            return;
        }

        if (!waitFinished && (currentRound == null || !currentRound.isReady())) {
            return;
        }

        adSelected = true;

        DebugLog.log("---checkScheduling end---");
        cancelUserWaitTimer();

        // If nothing can be picked, the next round begins, or the cache is served if it has an ad.
        currentAd = currentRound.pickAd();

        if (currentAd != null) {
            DebugLog.log("---checkScheduling end---有广告，回调成功");
            showAd();
        } else {
            selectNextRound();
        }
    }

    public void startUserWait(int millis) {
        // Clears the finished flag before starting, so an earlier round's timeout does not let
        // checkScheduling pick too early.
        waitFinished = false;
        startUserWaitTimer(millis);
    }

    private void startUserWaitTimer(int waitTime) {
        cancelUserWaitTimer();
        // The total length is waitTime ms, ticking every 100 ms. With userWaitTime at 300, the
        // ticks count it down to 200, 100 and 0, and the fourth tick triggers the wait pick.
        userWaitTimer = new CountDownTimer(waitTime, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (needUserWait) {
                    DebugLog.log("---onTick userWaitTime:" + userWaitTime);
                    if (userWaitTime > 0) {
                        userWaitTime = userWaitTime - 100;
                    } else {
                        needUserWait = false;
                        onUserWaitSelectSupplier();
                    }
                }
                DebugLog.log("---onTick:" + millisUntilFinished);
            }

            @Override
            public void onFinish() {
                DebugLog.log("---onTimeOver");
                onWaitTimeOut();
            }
        };

        userWaitTimer.start();
    }

    private void onWaitTimeOut() {
        // Marked finished even when no pick follows, so a later failure check can still choose.
        waitFinished = true;
        if (getContext() == null) {
            return;
        }
        // No pick is made for a finishing activity.
        if (getActivity() != null && getActivity().isFinishing()) {
            return;
        }
        checkScheduling();
    }


    private void onUserWaitSelectSupplier() {
        DebugLog.log("---onUserWaitSelectSupplier---");
        // If nothing is ready, adSelected stays false while needUserWait is now false. The next
        // success is then shown immediately, or the timeout check decides.
        currentAd = currentRound.pickAd();
        if (currentAd != null) {
            adSelected = true;
            // The timer is cancelled only if it is still running, so that its timeout does not
            // re-run selection.
            if (!waitFinished) {
                cancelUserWaitTimer();
            }
            DebugLog.log("---onUserWaitSelectSupplier---有广告，回调成功");
            showAd();
        }
    }

    private void cancelUserWaitTimer() {
        if (userWaitTimer != null) {
            userWaitTimer.cancel();
            userWaitTimer = null;
        }
    }

    /**
     * 广告返回成功：并行模式下按轮次状态直接展示或放入缓存
     */
    public void onGetAdSuccess(AdItem adItem, ChannelResult appResult) {
        // The result is attached before branching, so cached items carry it too.
        adItem.setResult(appResult);
        if (parallelMode) {
            if (!adSelected) {
                DebugLog.log("---onGetAdSuccess---有广告返回" + "---isNeedUserWait:" + needUserWait);
                // Without a user wait, the first success in a round wins and is shown at once.
                if (!needUserWait) {
                    adSelected = true;
                    DebugLog.log("---onGetAdSuccess---有广告返回" + "---轮次进行中，回调成功:" + adItem.channel);
                    if (!waitFinished) {
                        cancelUserWaitTimer();

                    }
                    currentAd = adItem;
                    showAd();
                } else {
                    DebugLog.log("---onGetAdSuccess---有广告返回" + "---需要等待，缓存:" + adItem.channel);
                    AdCache.put(adItem.getCacheKey(), adItem);
                }
            } else {
                DebugLog.log("---onGetAdSuccess---有广告返回" + "---轮次结束，缓存:" + adItem.channel);
                AdCache.put(adItem.getCacheKey(), adItem);
            }
        } else {
            // In serial mode only one item is in flight, so its success is shown directly.
            currentAd = adItem;
            showAd();
        }
    }

    /**
     * 广告加载失败
     */
    public void onAdLoadFailed(AdItem adItem) {
        // The item is released before scheduling continues.
        adItem.release();
        if (parallelMode) {
            checkScheduling();
        } else {
            selectNextSerialSdk();
        }
    }

    public void loadAppChannel(AdItem adItem) {
        // App-channel items are not supported in parallel rounds and count as failures.
        if (parallelMode) {
            onAdLoadFailed(adItem);
        } else {
            appChannelAd = adItem;
            ReportEvent loadEvent = new ReportEvent(3, 4, adSlotId, 1100);
            loadEvent.setAd(appChannelAd);
            getReportUtils().track(loadEvent).send(getContext());
            if (appChannelListener != null) {
                // Without a listener, a failure event is reported and the serial list moves on.
                appChannelListener.loadAppChannelAd();
            } else {
                Warnings.warn("appChannelListener is null, please setAppChannelListener.");
                ReportEvent failEvent = new ReportEvent(4, 4, adSlotId, 1107);
                failEvent.setAd(appChannelAd);
                getReportUtils().track(failEvent).send(getContext());
                onAdLoadFailed(adItem);
            }
        }
    }

    public String getChannel() {
        if (currentAd != null) {
            return currentAd.channel;
        }
        return "";
    }

    public boolean isNeedUserWait() {
        return needUserWait;
    }

    public double getECPM() {
        if (currentAd != null) {
            return currentAd.getEcpm();
        }
        return 0.0;
    }

    /**
     * 有序列表获取广告
     */
    public void selectNextSerialSdk() {
        DebugLog.log("---selectSdkConfigList 串行---");

        // An empty or exhausted list ends the chain with a failure callback.
        if (serialAds == null || serialAds.size() == 0) {
            DebugLog.log("---selectSdkConfigList---串行 列表为 空,  结束");
            notifyAdFailed(-1000, "无广告数据");
            return;
        }

        // The head is removed, so each retry goes further down the list. Null entries are skipped
        // by recursion.
        AdItem adItem = serialAds.get(0);
        serialAds.remove(0);
        if (adItem != null) {//有序选择的广告
            Logger.log("select sdk:" + adItem.channel);
            ArrayList<AdItem> adItems = new ArrayList<>();
            adItems.add(adItem);
            dispatchAds(adItems);
        } else {
            selectNextSerialSdk();
        }
    }

    /**
     * 无序加载广告处理
     */
    public void selectNextRound() {
        DebugLog.log("---selectSdkRounds 并行---");
        // The cache is checked before every new round. A hit is shown without dispatching
        // anything.
        AdItem cachedAd = getCachedAd(adSlotId);
        if (cachedAd != null) {
            DebugLog.log("---selectSdkRounds() 有缓存：" + adSlotId);
            currentAd = cachedAd;
            showAd();
        } else if (rounds != null && rounds.size() > 0) {
            DebugLog.log("---selectSdkRounds---开启新的轮次");
            adSelected = false;
            currentRound = rounds.get(0);
            rounds.remove(0);

            currentRoundAds = currentRound.getAds();
            if (currentRoundAds != null && currentRoundAds.size() > 0) {
                // The wait state is set before dispatch, because a success delivered synchronously
                // during dispatch reads needUserWait.
                setUserWaitState(currentRound.getWaitTime(), currentRoundAds.size());
                dispatchAds(currentRoundAds);
                setSelectedChannel(currentRound.getChannelKey());
            } else {
                // Rounds with no ads are skipped. Once all rounds are used up, the failure
                // callback is reached.
                selectNextRound();
            }
        } else {
            DebugLog.log("---selectSdkRounds---所有轮次结束");
            notifyAdFailed(-1000, "无广告数据");
        }
    }

    public void showAppChannel() {
        if (appChannelListener != null) {
            appChannelListener.showAppChannelAd();
        }
    }

    ;

    public void selectNext() {
        if (parallelMode) {
            selectNextRound();
        } else {
            selectNextSerialSdk();
        }
    }

    public void loadAD() {
        // Throws if the SDK is not initialised. An empty slot id only logs and returns, without
        // any callback.
        if (!BDManager.getStance().issInit()) {
            throw new RuntimeException("CashCatSdk is not init, please check.");
        }
        if (TextUtils.isEmpty(adSlotId)) {
            Logger.log("Ad slot ID cannot be empty");
            return;
        }
        fromCache = false;
        // A cache hit is shown synchronously and no request is made.
        currentAd = getCachedAd(adSlotId);
        if (currentAd != null) {
            DebugLog.log("---loadAD() 有缓存：" + adSlotId + ":" + currentAd.channel);
            fromCache = true;
            getReportUtils().setFromCache(fromCache);
            getReportUtils().setResult(true);
            showAd();
        } else {
            getReportUtils().reset();
            getReportUtils().setFromCache(fromCache);
            BDManager.getStance().getThreadPoolExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    getReportUtils().event(1, 0, adSlotId, 1000).send(getContext());
                    AdResponse response = AdRequester.request(
                            buildRequestJson(getContext(), adSlotId, positionScene));
                    Message message = new Message();
                    if (response != null && response.isSuccess()) {
                        // These fields are written on the pool thread before the message is posted
                        // to the handler.
                        parallelMode = response.isParallel();
                        getReportUtils().setResult(true);
                        if (parallelMode) {
                            rounds = response.getRounds();
                        } else {
                            serialAds = response.getSerialAds();
                        }
                        message.what = 0;
                        getReportUtils().event(2, 0, adSlotId, 1002).send(getContext());
                    } else {
                        message.what = 1;
                        message.obj = "advance sdk request error";
                        getReportUtils().event(2, 0, adSlotId, 1001).send(getContext());
                    }
                    // message.obj is not read by the callback; only "what" decides the path.
                    handler.sendMessage(message);
                }
            });
        }
    }

    private void setUserWaitState(int waitTime, int multiSdkCount) {
        this.userWaitTime = waitTime;
        this.needUserWait = false;
        // For example, a 500 ms wait with 3 ads enables the wait. A single ad or a zero wait shows
        // the first success immediately.
        if (waitTime > 0 && multiSdkCount > 1) {
            this.needUserWait = true;
        }
    }

    public void setSelectedChannel(String channelKey) {
        this.selectedChannel = channelKey;
    }

    /**
     * 缓存广告
     */
    private AdItem getCachedAd(String adSlotId) {
        return AdCache.get(adSlotId);
    }

    /**
     * If building the JSON throws, the exception is logged and the empty string is returned.
     */
    private synchronized String buildRequestJson(Context context, final String sid, int positionScene) {
        String jsonStr = "";

        JSONObject object = new JSONObject();
        try {
            object.put("positionId", sid);
            object.put("positionScene", positionScene);
            object.put("isDebug", BDAdvanceConfig.getInstance().isDebug());
            object.put("gaid", DeviceInfo.getGaid());
            object.put("os", 1);
            object.put("anid", DeviceInfo.getAnid(context));
            object.put("sdkv", DeviceInfo.getSdkVersion());
            object.put("appid", BDManager.getStance().getAppid());
            object.put("packageName", DeviceInfo.getPackageName(context));
            jsonStr = object.toString();
        } catch (Exception e) {
            DebugLog.log(e);
        }
        return jsonStr;
    }


}
