/*
 * Declares the loading entry points for every ad format. Each load call takes a unit id and a
 * listener. The listener later receives either the loaded ad object or an RXError, and every
 * callback also carries an RXAdInfo. Most formats have two overloads, one with a bid floor and one
 * without; native icon and flow icon have only the plain form. Native loading asks for a number of
 * ads and reports success as a list of ads and failure as a list of errors.
 */
package com.alrebex.out

import android.content.Context

import com.alrebex.RXError
import com.alrebex.out.banner.RXBannerAd
import com.alrebex.out.flowicon.RXFlowIconAd
import com.alrebex.out.interstitial.RXInterstitialAd
import com.alrebex.out.nativead.RXNativeAd
import com.alrebex.out.nativeicon.RXNativeIconAd
import com.alrebex.out.reward.RXRewardVideoAd
import com.alrebex.out.splash.RXSplashAd

/**
 * @Description 各类型广告的加载入口
 */
interface RXSdkAd {

    /**
     * Banner and native loads also take a Context; the other formats are loaded from the unit id
     * alone.
     */
    fun loadBanner(context: Context, unitId: String, bidFloor: Double, adListener: RXBannerAdListener)

    fun loadBanner(context: Context, unitId: String, adListener: RXBannerAdListener)

    fun loadInterstitial(unitId: String, bidFloor: Double, adListener: RXInterstitialAdListener)

    fun loadInterstitial(unitId: String, adListener: RXInterstitialAdListener)

    /**
     * requestNum is how many native ads to ask for in one call.
     */
    fun loadNative(context: Context, unitId: String, requestNum: Int, bidFloor: Double, adListener: RXNativeAdListener)

    fun loadNative(context: Context, unitId: String, requestNum: Int, adListener: RXNativeAdListener)

    fun loadRewardVideo(unitId: String, bidFloor: Double, adListener: RXRewardVideoAdListener)

    fun loadRewardVideo(unitId: String, adListener: RXRewardVideoAdListener)

    fun loadNativeIcon(unitId: String, adListener: RXNativeIconAdListener)

    fun loadFlowIcon(unitId: String, adListener: RXFlowIconAdListener)

    fun loadSplash(unitId: String, timeout: Int, bidFloor: Double, adListener: RXSplashAdListener)

    fun loadSplash(unitId: String, timeout: Int, adListener: RXSplashAdListener)

    interface RXBannerAdListener {
        fun success(adInfo: RXAdInfo, bannerAd: RXBannerAd)

        fun failure(adInfo: RXAdInfo, error: RXError)
    }

    interface RXInterstitialAdListener {
        fun success(adInfo: RXAdInfo, interstitialAd: RXInterstitialAd)

        fun failure(adInfo: RXAdInfo, error: RXError)
    }

    interface RXNativeAdListener {
        fun success(adInfo: RXAdInfo, nativeAdList: MutableList<out RXNativeAd>)

        fun failure(adInfo: RXAdInfo, errorList: MutableList<RXError>)
    }

    interface RXRewardVideoAdListener {
        fun success(adInfo: RXAdInfo, rewardVideoAd: RXRewardVideoAd)

        fun failure(adInfo: RXAdInfo, error: RXError)
    }

    interface RXNativeIconAdListener {
        fun success(adInfo: RXAdInfo, nativeIconAd: RXNativeIconAd)

        fun failure(adInfo: RXAdInfo, error: RXError)
    }

    interface RXFlowIconAdListener {
        fun success(adInfo: RXAdInfo, flowIconAd: RXFlowIconAd)

        fun failure(adInfo: RXAdInfo, error: RXError)
    }

    interface RXSplashAdListener {
        fun success(adInfo: RXAdInfo, splashAd: RXSplashAd)

        fun failure(adInfo: RXAdInfo, error: RXError)

        /**
         * This is a third outcome next to success and failure, and only the splash listener
         * declares one.
         */
        fun timeout(adInfo: RXAdInfo)
    }
}
