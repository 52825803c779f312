/*
 * Connects the mediation framework's custom rewarded-video adapter to the RX SDK. A load first
 * checks the server extras. It then initialises the SDK through RoulaxInitManager with the app id.
 * Only in the init success callback does it request the ad, using the unit id and a bid floor
 * taken from the same extras. A successful load stores the ad, attaches the event listener and
 * reports a cached load. After that, playback events are passed one-to-one to the framework's
 * impression listener.
 */
package com.alrebex.adapter.topon

import android.app.Activity
import android.content.Context
import android.util.Log

import com.anythink.rewardvideo.unitgroup.api.CustomRewardVideoAdapter
import com.alrebex.RXError
import com.alrebex.RXSDK
import com.alrebex.adapter.topon.RoulaxToponConst.APP_ID
import com.alrebex.adapter.topon.RoulaxToponConst.NET_REWARD_VIDEO
import com.alrebex.adapter.topon.RoulaxToponConst.UNIT_ID
import com.alrebex.adapter.topon.RoulaxToponConst.VERSION
import com.alrebex.adapter.topon.RoulaxToponConst.getBidFloor
import com.alrebex.out.RXAdInfo
import com.alrebex.out.RXSdkAd
import com.alrebex.out.reward.RXRewardVideoAd
import com.alrebex.out.reward.RXRewardVideoEventListener

class RoulaxRewardVideoAdapter: CustomRewardVideoAdapter() {

    /**
     * Set only by a successful load and null until then, so isAdReady returns false and show
     * reports a play failure before any load succeeds.
     */
    private var videoAd: RXRewardVideoAd? = null
    /**
     * Must be assigned before RoulaxInitManager.init is called, because loadRV reads it later from
     * the init callback; getNetworkPlacementId returns it as is.
     */
    private var unitId: String = ""

    override fun loadCustomNetworkAd(
        context: Context?,
        serverExtra: MutableMap<String, Any>?,
        localExtras: MutableMap<String, Any>?
    ) {
        logger("loadCustomNetworkAd")

        // A null serverExtra skips this block and reaches the run branch, which reports error code
        // 1002.
        serverExtra?.let { extra ->

            if (!extra.containsKey(APP_ID)||!extra.containsKey(UNIT_ID)) {
                mLoadListener.onAdLoadError("1002", "appId or unitId is null")
                return
            }

            val appId = extra[APP_ID].toString()
            unitId = extra[UNIT_ID].toString()
            // Loading waits for SDK init; an init failure is passed on with the SDK's own code and
            // message.
            RoulaxInitManager.init(appId, object : RXSDK.RXSDKInitListener {
                override fun onSDKInitSuccess() {
                    loadRV(getBidFloor(extra))
                }

                override fun onSDKInitFailure(error: RXError) {
                    mLoadListener.onAdLoadError(error.code, error.msg)
                }
            })
        }?:kotlin.run {
            mLoadListener.onAdLoadError("1002", "serve param null")
        }


    }

    /**
     * 广告加载
     */
    private fun loadRV(bid: Double) {

        // The result arrives asynchronously through the listener; bid is the floor that
        // getBidFloor derived from the server extras.
        RXSDK.createRXSdkAd().loadRewardVideo(unitId, bid, object : RXSdkAd.RXRewardVideoAdListener {

            override fun success(adInfo: RXAdInfo, rewardVideoAd: RXRewardVideoAd) {
                videoAd = rewardVideoAd
                // The event listener is attached before the framework is told the ad is cached, so
                // a show that follows onAdCacheLoaded already has its events forwarded.
                setVideoListener()
                mLoadListener.onAdCacheLoaded()
            }

            override fun failure(adInfo: RXAdInfo, error: RXError) {
                mLoadListener.onAdLoadError(error.code, error.msg)
            }
        })

    }

    /**
     * 广告状态监听
     */
    private fun setVideoListener() {
        videoAd?.setRewardVideoEventListener(object : RXRewardVideoEventListener {
            override fun onAdShow(adInfo: RXAdInfo) {
                mImpressionListener.onRewardedVideoAdPlayStart()
            }

            override fun onAdShowFail(adInfo: RXAdInfo, error: RXError) {
                mImpressionListener.onRewardedVideoAdPlayFailed(error.code, error.msg)
            }

            override fun onAdClick(adInfo: RXAdInfo) {
                mImpressionListener.onRewardedVideoAdPlayClicked()
            }

            override fun onAdClose(adInfo: RXAdInfo) {
                mImpressionListener.onRewardedVideoAdClosed()
            }

            override fun onRewarded(adInfo: RXAdInfo) {
                mImpressionListener.onReward()
            }
        })
    }

    override fun destory() {
        videoAd?.release()
    }

    override fun getNetworkName(): String {
        return NET_REWARD_VIDEO
    }

    override fun getNetworkPlacementId(): String {
        return unitId
    }

    override fun isAdReady(): Boolean {
        // False both when no ad has loaded and when the loaded ad reports it is not ready.
        return videoAd?.isReady()?:false
    }

    override fun getNetworkSDKVersion(): String {
        return VERSION
    }

    override fun show(activity: Activity?) {
        // Without a loaded ad, a play failure is reported with an empty code and message instead
        // of showing.
        videoAd?.show()?:kotlin.run {
            mImpressionListener.onRewardedVideoAdPlayFailed("","")
        }
    }

    private fun logger(msg: String) {
        Log.d("RoulaxRewardVideoAdapter", msg)
    }
}
