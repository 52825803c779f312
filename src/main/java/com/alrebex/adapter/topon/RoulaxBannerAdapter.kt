/*
 * Adapts the Roulax banner SDK to AnyThink's custom banner interface, using either a bidding path
 * or a direct load. In bidding, startBiddingRequest initializes the SDK, loads a banner, stores it
 * in RoulaxBiddingCache and reports its price and token. loadCustomNetworkAd then gets that token
 * as "payload", takes the banner back from the cache and renders it. Without a payload it reads
 * the ids itself, initializes, loads and renders at once. Both paths attach the same event
 * listener, which keeps the rendered view in mBannerView for getBannerView and destory; unitId and
 * floorPrice are shared by whichever entry point ran last.
 */
package com.alrebex.adapter.topon

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

import com.anythink.banner.unitgroup.api.CustomBannerAdapter
import com.anythink.core.api.ATAdConst
import com.anythink.core.api.ATBiddingListener
import com.anythink.core.api.ATBiddingResult
import com.alrebex.RXError
import com.alrebex.RXSDK
import com.alrebex.out.RXAdInfo
import com.alrebex.out.RXSdkAd
import com.alrebex.out.banner.RXBannerAd
import com.alrebex.out.banner.RXBannerEventListener

class RoulaxBannerAdapter : CustomBannerAdapter() {
    /**
     * Set only by the non-bidding branch of loadCustomNetworkAd; the bidding path passes its app
     * id as a local instead.
     */
    private var appId: String = ""
    /**
     * Written by both entry points, read by both loadBanner calls, and returned as the placement
     * id; empty until one of them runs.
     */
    private var unitId: String = ""
    /**
     * Bound to the main looper, so render() runs on the UI thread whatever thread the SDK
     * callbacks arrive on.
     */
    private val mainHandler = Handler(Looper.getMainLooper())

    /**
     * Minimum price from RoulaxToponConst.getBidFloor, passed to loadBanner on both paths.
     */
    private var floorPrice = 0.0

    override fun getNetworkName(): String {
        return RoulaxToponConst.NET_BANNER
    }

    override fun getNetworkSDKVersion(): String {
        return RoulaxToponConst.VERSION
    }

    /**
     * Returns true on every path, including missing params; the outcome reaches biddingListener
     * asynchronously after SDK init and banner load, or at once on a parameter failure.
     */
    override fun startBiddingRequest(context: Context?, serverExtra: MutableMap<String, Any>?, localExtra: MutableMap<String, Any>?, biddingListener: ATBiddingListener?): Boolean {
        if (serverExtra != null) {
            // Both keys must be present; a present but null value still passes, since Kotlin's
            // toString on null yields "null".
            if (serverExtra.containsKey(RoulaxToponConst.APP_ID) && serverExtra.containsKey(RoulaxToponConst.UNIT_ID)) {
                val appID = serverExtra[RoulaxToponConst.APP_ID].toString()
                unitId = serverExtra[RoulaxToponConst.UNIT_ID].toString()
                floorPrice = RoulaxToponConst.getBidFloor(serverExtra)

                // Init success chains into cacheBiddingAd; init failure ends the bid with the
                // error text.
                RoulaxInitManager.init(appID, object : RXSDK.RXSDKInitListener {
                    override fun onSDKInitSuccess() {
                        cacheBiddingAd(context, biddingListener)
                    }

                    override fun onSDKInitFailure(error: RXError) {
                        biddingListener?.onC2SBidResult(ATBiddingResult.fail(error.toString()))
                    }
                })
                return true
            } else {
                biddingListener?.onC2SBidResult(ATBiddingResult.fail("app id or unit id is null"))
            }
        } else {
            biddingListener?.onC2SBidResult(ATBiddingResult.fail("server params are null"))
        }

        return true
    }

    private fun cacheBiddingAd(context: Context?, biddingListener: ATBiddingListener?) {
        // With a null context this returns without notifying biddingListener.
        context ?: return
        RXSDK.createRXSdkAd().loadBanner(context, unitId, floorPrice, object : RXSdkAd.RXBannerAdListener {
            override fun success(adInfo: RXAdInfo, bannerAd: RXBannerAd) {
                // The returned token is what loadCustomNetworkAd later looks up as the payload,
                // under the same Banner cache type.
                val token = RoulaxBiddingCache.cacheAd(unitId, RoulaxBiddingCache.CacheType.Banner, bannerAd)
                // Bids the SDK-reported price in USD, with the cache token as the bid token.
                biddingListener?.onC2SBidResult(ATBiddingResult.success(adInfo.price, token, null, ATAdConst.CURRENCY.USD))
            }

            override fun failure(adInfo: RXAdInfo, error: RXError) {
                biddingListener?.onC2SBidResult(ATBiddingResult.fail(error.toString()))
            }

        })
    }

    /**
     * Assigned only in onRenderSuccess; getBannerView and destory depend on it.
     */
    private var mBannerView: View? = null

    override fun loadCustomNetworkAd(context: Context?, serverExtras: MutableMap<String, Any>?, localExtras: MutableMap<String, Any>?) {
        serverExtras ?: return
        // A missing or null payload becomes "" and selects the direct-load branch; a non-String
        // value would throw on the cast.
        val bidPayload = serverExtras["payload"] as String? ?: ""
        if (!TextUtils.isEmpty(bidPayload)) {
            val ad = RoulaxBiddingCache.getCachedAd(bidPayload, RoulaxBiddingCache.CacheType.Banner) as RXBannerAd?

            if (ad != null) {
                // The listener is attached before render is posted, so render success or failure
                // reaches it.
                ad.setRXBannerListener(object : RXBannerEventListener {
                    override fun onAdShow(pAdInfo: RXAdInfo) {
                        logger("$networkName on ad show")
                        mImpressionEventListener?.onBannerAdShow()
                    }

                    override fun onAdClick(pAdInfo: RXAdInfo) {
                        logger("$networkName on ad click")
                        mImpressionEventListener?.onBannerAdClicked()
                    }

                    override fun onAdClose(pAdInfo: RXAdInfo) {
                        logger("$networkName on ad close")
                        mImpressionEventListener?.onBannerAdClose()
                    }

                    override fun onRenderFail(pAdInfo: RXAdInfo, pError: RXError) {
                        logger("$networkName on ad render fail")
                        // A render failure is reported as a load error, since the load only counts
                        // as done after rendering.
                        mLoadListener?.onAdLoadError(pError.code, pError.msg)
                    }

                    override fun onRenderSuccess(pView: View) {
                        logger("$networkName on ad render success")
                        // The view is stored before onAdCacheLoaded, so getBannerView can return
                        // it once AnyThink reacts to the load.
                        mBannerView = pView
                        mLoadListener?.onAdCacheLoaded()
                        // Posting defers the layout-params change until the view processes its
                        // queue; MATCH_PARENT makes the banner fill its FrameLayout parent.
                        mBannerView!!.post {
                            val params = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT)
                            mBannerView!!.layoutParams = params
                        }
                    }
                })

                mainHandler.post {
                    ad.render()
                }

            } else {
                // A payload with no cached banner, for example one already taken or never stored,
                // fails the load.
                mLoadListener.onAdLoadError("", "Bidding cache is null")
                return
            }
        } else {
            // Direct load: same id checks as bidding, but the result is rendered rather than
            // cached.
            if (serverExtras.containsKey(RoulaxToponConst.APP_ID) && serverExtras.containsKey(RoulaxToponConst.UNIT_ID)) {
                appId = serverExtras[RoulaxToponConst.APP_ID].toString()
                unitId = serverExtras[RoulaxToponConst.UNIT_ID].toString()
                floorPrice = RoulaxToponConst.getBidFloor(serverExtras)

                logger("$networkName start load banner appId is $appId, unitId is $unitId, floor price is $floorPrice")
                RoulaxInitManager.init(appId, object : RXSDK.RXSDKInitListener {
                    override fun onSDKInitSuccess() {
                        logger("$networkName on init success")
                        // Loading is deferred until init succeeds, because loadRXBanner needs an
                        // initialized SDK.
                        loadRXBanner(context)
                    }

                    override fun onSDKInitFailure(error: RXError) {
                        logger("$networkName on init fail")
                        mLoadListener.onAdLoadError(error.code, error.msg)
                    }
                })

            } else {
                mLoadListener.onAdLoadError("", "app id or unit id is null")
                return
            }
        }
    }

    private fun loadRXBanner(context: Context?) {
        context ?: return
        // Same request as cacheBiddingAd, but on success the banner is rendered here instead of
        // cached.
        RXSDK.createRXSdkAd().loadBanner(context, unitId, floorPrice, object : RXSdkAd.RXBannerAdListener {
            override fun success(adInfo: RXAdInfo, bannerAd: RXBannerAd) {
                bannerAd.setRXBannerListener(object : RXBannerEventListener {
                    override fun onAdShow(pAdInfo: RXAdInfo) {
                        logger("$networkName on ad show")
                        mImpressionEventListener?.onBannerAdShow()
                    }

                    override fun onAdClick(pAdInfo: RXAdInfo) {
                        logger("$networkName on ad click")
                        mImpressionEventListener?.onBannerAdClicked()
                    }

                    override fun onAdClose(pAdInfo: RXAdInfo) {
                        logger("$networkName on ad close")
                        mImpressionEventListener?.onBannerAdClose()
                    }

                    override fun onRenderFail(pAdInfo: RXAdInfo, pError: RXError) {
                        logger("$networkName on ad render fail")
                        mLoadListener?.onAdLoadError(pError.code, pError.msg)
                    }

                    override fun onRenderSuccess(pView: View) {
                        logger("$networkName on ad render success")
                        mBannerView = pView
                        mLoadListener?.onAdCacheLoaded()
                        mBannerView!!.post {
                            val params = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT)
                            mBannerView!!.layoutParams = params
                        }
                    }
                })

                // Render is posted to the main thread, as in the bidding branch.
                mainHandler.post {
                    bannerAd.render()
                }
            }

            override fun failure(adInfo: RXAdInfo, error: RXError) {
                logger("$networkName on ad load fail: $error")
                // Load failure forwards the SDK's code and message to the load listener.
                mLoadListener.onAdLoadError(error.code, error.msg)
            }

        })
    }

    /**
     * Only detaches the view from its parent, which is cast to ViewGroup; mBannerView keeps its
     * reference.
     */
    override fun destory() {
        if (mBannerView != null) {
            val parent = mBannerView!!.parent
            if (parent != null) {
                (parent as ViewGroup).removeView(mBannerView)
            }
        }
    }

    /**
     * Reflects the unit id from the most recent entry point.
     */
    override fun getNetworkPlacementId(): String {
        return unitId
    }

    override fun getBannerView(): View {
        // Throws NullPointerException if called before a render has succeeded.
        return mBannerView!!
    }

    private fun logger(msg: String) {
        // Debug logs go under the fixed tag "RoulaxBannerAdapter".
        Log.d("RoulaxBannerAdapter", msg)
    }
}
