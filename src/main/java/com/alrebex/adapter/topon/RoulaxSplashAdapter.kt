/*
 * Connects the mediation framework's custom splash adapter to the RX SDK, and the adapter also
 * serves as the SDK's splash event listener. Loading checks the server extras, keeps them in
 * mServerExtra and initialises the SDK via RoulaxInitManager. On success it requests a splash
 * using the unit id, the framework's fetch timeout divided down to seconds, and a bid floor read
 * from the kept extras. The loaded ad waits in mSplashAd until show. show attaches this adapter as
 * listener and adds the ad's view to the container, and the four event callbacks then pass show,
 * failure, click and dismiss to the impression listener.
 */
package com.alrebex.adapter.topon

import android.app.Activity
import android.content.Context
import android.util.Log
import android.view.ViewGroup

import com.anythink.splashad.unitgroup.api.CustomSplashAdapter
import com.alrebex.RXError
import com.alrebex.RXSDK
import com.alrebex.adapter.topon.RoulaxToponConst.APP_ID
import com.alrebex.adapter.topon.RoulaxToponConst.NET_SPLASH
import com.alrebex.adapter.topon.RoulaxToponConst.VERSION
import com.alrebex.adapter.topon.RoulaxToponConst.getBidFloor
import com.alrebex.out.RXAdInfo
import com.alrebex.out.RXSdkAd
import com.alrebex.out.splash.RXSplashAd
import com.alrebex.out.splash.RXSplashEventListener

class RoulaxSplashAdapter : CustomSplashAdapter(), RXSplashEventListener {

    private var mAppId = ""
    private var mUnitId = ""
    /**
     * Kept because loadSplashAd runs later from the init callback and needs it for the bid floor;
     * it is assigned before init starts, which the !! there relies on.
     */
    private var mServerExtra: MutableMap<String, Any?>? = null
    private var mSplashAd: RXSplashAd? = null

    override fun loadCustomNetworkAd(
        context: Context?,
        serverExtra: MutableMap<String, Any?>?,
        localExtra: MutableMap<String, Any?>?
    ) {
        // Null extras give code 1002, while missing keys below give 1001, so the two cases can be
        // told apart.
        if (serverExtra == null) {
            mLoadListener?.onAdLoadError("1002", "server extra params is empty!")
            return
        }

        mServerExtra = serverExtra

        // The unit id is read from the literal key splash_unit_id, not from the UNIT_ID constant.
        if (!serverExtra.containsKey(APP_ID) || !serverExtra.containsKey("splash_unit_id")) {
            mLoadListener?.onAdLoadError("1001", "app_id or splash_unit_id is empty!")
            return
        }

        mAppId = serverExtra[APP_ID].toString()
        mUnitId = serverExtra["splash_unit_id"].toString()

        RoulaxInitManager.init(mAppId, object : RXSDK.RXSDKInitListener {
            override fun onSDKInitSuccess() {
                loadSplashAd()
            }

            override fun onSDKInitFailure(error: RXError) {
                mLoadListener?.onAdLoadError(error.code, error.msg)
            }
        })
    }

    private fun loadSplashAd(){
        // The timeout is divided by 1000 with integer truncation, for example 5000 becomes 5 and
        // 2500 becomes 2.
        RXSDK.createRXSdkAd().loadSplash(mUnitId, (mFetchAdTimeout.toInt() / 1000), getBidFloor(mServerExtra!!), object : RXSdkAd.RXSplashAdListener{
            override fun success(adInfo: RXAdInfo, splashAd: RXSplashAd) {
                mSplashAd = splashAd
                // No event listener is attached at load time; show attaches it.
                mLoadListener?.onAdCacheLoaded()
            }

            override fun failure(adInfo: RXAdInfo, error: RXError) {
                mLoadListener?.onAdLoadError(error.code,error.msg)
            }

            override fun timeout(adInfo: RXAdInfo) {
                // A load timeout is reported with the SDK's timeout error code.
                mLoadListener.onAdLoadError(RXError.ERROR_CODE_AD_LOAD_TIMEOUT,"onTimeout")
            }
        })
    }

    override fun destory() {
        // Dropping the reference makes isAdReady return false afterwards.
        mSplashAd = null
    }

    override fun getNetworkName(): String {
        return NET_SPLASH
    }

    override fun getNetworkPlacementId(): String {
        return mUnitId
    }

    override fun isAdReady(): Boolean {
        // This null check guards the !! below, and show relies on it before each !! it uses.
        return if (mSplashAd == null){
             false
        }else{
            mSplashAd!!.isReady()
        }
    }

    override fun getNetworkSDKVersion(): String {
        return VERSION
    }

    override fun show(activity: Activity, container: ViewGroup?) {
        if (isAdReady()) {
            // The listener is attached only at show time, so show, click and dismiss events reach
            // this adapter's callbacks below.
            mSplashAd!!.setEventListener(this)
            val view = mSplashAd!!.getSplashView(activity)
            // If the SDK gives no view or no container is passed, nothing is added here.
            if (view != null && container != null){
                container.addView(view)
            }
        }else{
            logger("splash ad is not ready")
            // Not being ready is reported as a dismiss, the same callback used for a show failure.
            mImpressionListener?.onSplashAdDismiss()
        }
    }

    override fun onShowSuccess(adInfo: RXAdInfo) {
        mImpressionListener?.onSplashAdShow()
    }

    /**
     * A show failure is mapped to a dismiss, and the error code and message are not passed on.
     */
    override fun onShowFailure(adInfo: RXAdInfo, error: RXError) {
        mImpressionListener?.onSplashAdDismiss()
    }

    override fun onClick(adInfo: RXAdInfo) {
        mImpressionListener?.onSplashAdClicked()
    }

    override fun onDismiss(adInfo: RXAdInfo) {
        mImpressionListener?.onSplashAdDismiss()
    }

    private fun logger(msg: String) {
        Log.d("RoulaxSplashAdapter", msg)
    }
}
