/*
 * Connects the Roulax interstitial ad to the TopOn custom interstitial adapter interface.
 * loadCustomNetworkAd reads the app and unit ids from the server extras and initialises the SDK
 * through RoulaxInitManager. On success, loadInter requests an ad at the bid floor. A loaded ad is
 * kept in interAd, gets an event listener that forwards show, click, close and show-failure events
 * to mImpressListener, and then is reported as loaded. isAdReady, show and destory all act on that
 * stored ad, so they do nothing useful until a load has succeeded.
 */
package com.alrebex.adapter.topon

import android.app.Activity
import android.content.Context
import android.util.Log

import com.anythink.core.api.ATBiddingListener
import com.anythink.interstitial.unitgroup.api.CustomInterstitialAdapter
import com.alrebex.RXError
import com.alrebex.RXSDK
import com.alrebex.RXSDK.RXSDKInitListener
import com.alrebex.out.RXAdInfo
import com.alrebex.out.RXSdkAd
import com.alrebex.out.interstitial.RXInterstitialAd
import com.alrebex.out.interstitial.RXInterstitialEventListener

class RoulaxInterstitialAdapter: CustomInterstitialAdapter() {
    private var interAd: RXInterstitialAd? = null
    private var unitId = ""

    override fun startBiddingRequest(
        context: Context?,
        serverExtra: Map<String, Any>?,
        localExtra: Map<String, Any>?,
        biddingListener: ATBiddingListener?
    ): Boolean {
        // Bidding is left entirely to the base class.
        return super.startBiddingRequest(context, serverExtra, localExtra, biddingListener)
    }


    override fun loadCustomNetworkAd(
        context: Context?,
        serverExtras: Map<String, Any>?,
        localExtras: Map<String, Any>?
    ) {
        logger("loadCustomNetworkAd")
        // A null serverExtras goes to the run block and reports error "1002". Both keys must be
        // present, or "1002" is reported for missing ids.
        serverExtras?.let { serverExtra ->
            if (serverExtra.containsKey(RoulaxToponConst.APP_ID) && serverExtra.containsKey(RoulaxToponConst.UNIT_ID)) {

                // A key that is present but holds null becomes the string "null" through toString.
                val appId = serverExtra[RoulaxToponConst.APP_ID].toString()
                // Kept in a field because loadInter and getNetworkPlacementId read it later.
                unitId = serverExtra[RoulaxToponConst.UNIT_ID].toString()

                RoulaxInitManager.init(appId, object : RXSDKInitListener {
                    override fun onSDKInitSuccess() {
                        // The floor comes from the same server extras and is passed as the bid for
                        // the request.
                        loadInter(RoulaxToponConst.getBidFloor(serverExtra))
                    }

                    override fun onSDKInitFailure(error: RXError) {
                        mLoadListener.onAdLoadError(error.code, error.msg)
                    }
                })
            } else {
                mLoadListener.onAdLoadError("1002", "appId or unitId is null")
            }
        } ?: run {
            mLoadListener.onAdLoadError("1002", "serve param null")
        }
    }

    private fun loadInter(bid :Double) {
        RXSDK.createRXSdkAd()
            .loadInterstitial(unitId, bid, object : RXSdkAd.RXInterstitialAdListener {
                override fun success(adInfo: RXAdInfo, interAd: RXInterstitialAd) {
                    // The qualified this is needed because the callback parameter interAd shadows
                    // the field.
                    this@RoulaxInterstitialAdapter.interAd = interAd
                    // The event listener is attached before onAdCacheLoaded, so any show after the
                    // load reports its events.
                    setInterListener()
                    mLoadListener.onAdCacheLoaded()
                }

                override fun failure(adInfo: RXAdInfo, error: RXError) {
                    mLoadListener.onAdLoadError(error.code, error.msg)
                }

            })
    }

    private fun setInterListener() {
        interAd?.setInterstitialEventListener(object : RXInterstitialEventListener {
            override fun onAdShow(adInfo: RXAdInfo) {
                mImpressListener.onInterstitialAdShow()
            }

            override fun onAdShowFail(adInfo: RXAdInfo, error: RXError) {
                mImpressListener.onInterstitialAdVideoError(error.code, error.msg)
            }

            override fun onAdClick(adInfo: RXAdInfo) {
                mImpressListener.onInterstitialAdClicked()
            }

            override fun onAdClose(adInfo: RXAdInfo) {
                mImpressListener.onInterstitialAdClose()
            }
        })
    }

    override fun destory() {
        interAd?.release()
    }

    override fun getNetworkName(): String {
        return RoulaxToponConst.NET_INTERSTITIAL
    }

    override fun getNetworkPlacementId(): String {
        return unitId
    }

    override fun getNetworkSDKVersion(): String {
        return RoulaxToponConst.VERSION
    }

    override fun isAdReady(): Boolean {
        // This stays false until a load has succeeded and stored an ad.
        return interAd?.isReady() ?: false
    }

    override fun show(activity: Activity?) {
        // The activity argument is not used. With no loaded ad, a video error with an empty code
        // and message is reported instead.
        interAd?.run {
            this.show()
        } ?: run {
            mImpressListener.onInterstitialAdVideoError("", "")
        }
    }

    private fun logger(msg: String) {
        Log.d("RoulaxInterstitialAdapter", msg)
    }
}
