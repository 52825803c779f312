/*
 * Connects a Roulax native ad to the TopOn custom native adapter interface as an express ad.
 * loadCustomNetworkAd reads the app id, unit id and floor price, then initialises the SDK. On
 * success, loadRXNativeAd requests one ad and wraps the first result in RoulaxNativeAd. The
 * wrapper registers its event listener at construction and posts rendering to the main thread.
 * Load success is reported only when rendering succeeds, and the rendered view becomes the media
 * view. A render failure is reported as a load error.
 */
package com.alrebex.adapter.topon

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.View
import android.view.ViewGroup

import com.anythink.core.api.ATCustomLoadListener
import com.anythink.nativead.unitgroup.api.CustomNativeAd
import com.anythink.nativead.unitgroup.api.CustomNativeAdapter
import com.alrebex.RXError
import com.alrebex.RXSDK
import com.alrebex.RXSDK.RXSDKInitListener
import com.alrebex.out.RXAdInfo
import com.alrebex.out.RXSdkAd
import com.alrebex.out.nativead.RXNativeAd
import com.alrebex.out.nativead.RXNativeEventListener

class RoulaxNativeAdapter : CustomNativeAdapter() {
    private var unitId = ""
    private var appId = ""
    private var floorPrice = 0.0
    private var mNativeView: View? = null

    override fun loadCustomNetworkAd(
        context: Context?,
        serverExtra: Map<String, Any>?,
        localExtra: Map<String, Any>?
    ) {
        // Null extras or a missing key skips loading and reports error "1002".
        if (serverExtra != null && serverExtra.containsKey(RoulaxToponConst.APP_ID) && serverExtra.containsKey(RoulaxToponConst.UNIT_ID)) {
            appId = serverExtra[RoulaxToponConst.APP_ID].toString()
            unitId = serverExtra[RoulaxToponConst.UNIT_ID].toString()
            floorPrice = RoulaxToponConst.getBidFloor(serverExtra)

            logger("$networkName start load banner appId is $appId, unitId is $unitId, floor price is $floorPrice")

            RoulaxInitManager.init(appId, object :RXSDKInitListener {
                override fun onSDKInitSuccess() {
                    logger("$networkName on init success")
                    loadRXNativeAd(context)
                }

                override fun onSDKInitFailure(error: RXError) {
                    logger("$networkName on init fail")
                    mLoadListener.onAdLoadError(error.code, error.msg)
                }

            })
        } else {
            mLoadListener.onAdLoadError("1002", "appId or unitId is null")
        }
    }

    private fun loadRXNativeAd(context: Context?) {
        // With a null context no request is made, and mLoadListener gets no callback.
        context?.let {
            // A count of 1 asks for a single ad, and only the first entry of the result list is
            // used.
            RXSDK.createRXSdkAd().loadNative(it, unitId, 1, floorPrice, object :RXSdkAd.RXNativeAdListener {
                override fun success(adInfo: RXAdInfo, nativeAdList: MutableList<out RXNativeAd>) {
                    logger("$networkName on load success")
                    val ad = nativeAdList[0]
                    RoulaxNativeAd(ad, mLoadListener).render()
                }

                override fun failure(adInfo: RXAdInfo, errorList: MutableList<RXError>) {
                    logger("$networkName on load fail")
                    // Only the first error's code and message are passed on.
                    mLoadListener.onAdLoadError(errorList[0].code, errorList[0].msg)
                }
            })
        }
    }

    override fun getNetworkName(): String {
        return RoulaxToponConst.NET_NATIVE
    }

    override fun getNetworkPlacementId(): String {
        return unitId
    }

    override fun getNetworkSDKVersion(): String {
        return RoulaxToponConst.VERSION
    }

    /**
     * The body is empty, so nothing is released here.
     */
    override fun destory() {

    }

    private fun logger(msg: String) {
        Log.d("RoulaxNativeAdapter", msg)
    }

    /**
     * Wraps one loaded ad. It turns Roulax events into TopOn notifications and delays load success
     * until rendering finishes.
     */
    class RoulaxNativeAd(private val nativeAd: RXNativeAd, private val mLoadListener: ATCustomLoadListener): CustomNativeAd() {
        /**
         * Bound to the main looper so that render runs on the main thread, whatever thread the
         * load callback arrives on.
         */
        private val mainHandler = Handler(Looper.getMainLooper())
        private var mContainerView: ViewGroup? = null

        init {
            // The listener is set in init, before render can be posted, so render success or
            // failure is always received.
            nativeAd.setRXNativeListener(object :RXNativeEventListener {
                override fun onAdClick(pAdInfo: RXAdInfo) {
                    Log.d("RoulaxNativeAdapter", "Roulax-Native on ad click")
                    notifyAdClicked()
                }

                override fun onAdClose(pAdInfo: RXAdInfo) {
                    Log.d("RoulaxNativeAdapter", "Roulax-Native on ad close")
                    // Closing the ad is reported to TopOn as a dislike click.
                    notifyAdDislikeClick()
                }

                override fun onAdShow(pAdInfo: RXAdInfo) {
                    Log.d("RoulaxNativeAdapter", "Roulax-Native on ad show")
                    notifyAdImpression()
                }

                override fun onRenderFail(pAdInfo: RXAdInfo, pError: RXError) {
                    Log.d("RoulaxNativeAdapter", "Roulax-Native on ad render fail")
                    mLoadListener.onAdLoadError(pError.code, pError.msg)
                }

                override fun onRenderSuccess(pView: View) {
                    Log.d("RoulaxNativeAdapter", "Roulax-Native on ad render success")
                    // The rendered view is cast to ViewGroup; a view of any other type throws
                    // here.
                    mContainerView = pView as ViewGroup
                    // This wrapper itself is handed to TopOn as the loaded ad, but only after the
                    // view is stored.
                    mLoadListener.onAdCacheLoaded(this@RoulaxNativeAd)
                }
            })
        }

        override fun getAdMediaView(vararg objects: Any?): View {
            // This needs onRenderSuccess to have run first. Because load success is reported only
            // after the view is set, the normal order keeps the value non-null.
            return mContainerView!!
        }

        fun render() {
            mainHandler.post { nativeAd.render() }
        }

        override fun isNativeExpress(): Boolean {
            // Marked as express, so TopOn shows the whole rendered view rather than building its
            // own layout.
            return true
        }

    }
}
