/*
 * Provides an open RXSdkAd implementation in which every banner, interstitial, native, reward
 * video, native icon, flow icon and splash load method has an empty body. A subclass can therefore
 * override only the formats it serves. No method here keeps state or calls the listener it
 * receives.
 */
package com.alrebex.out

import android.content.Context

/**
 * Each format with a bid floor has two overloads, one with bidFloor and one without, and neither
 * forwards to the other. A subclass must override both overloads, or calls to the one it leaves
 * out return silently with no listener callback.
 */
open class RXSdkAdWrapper: RXSdkAd {
    override fun loadBanner(
        context: Context,
        unitId: String,
        bidFloor: Double,
        adListener: RXSdkAd.RXBannerAdListener
    ) {

    }

    override fun loadBanner(
        context: Context,
        unitId: String,
        adListener: RXSdkAd.RXBannerAdListener
    ) {
    }

    override fun loadInterstitial(
        unitId: String,
        bidFloor: Double,
        adListener: RXSdkAd.RXInterstitialAdListener
    ) {
    }

    override fun loadInterstitial(unitId: String, adListener: RXSdkAd.RXInterstitialAdListener) {

    }

    override fun loadNative(
        context: Context,
        unitId: String,
        requestNum: Int,
        bidFloor: Double,
        adListener: RXSdkAd.RXNativeAdListener
    ) {

    }

    override fun loadNative(
        context: Context,
        unitId: String,
        requestNum: Int,
        adListener: RXSdkAd.RXNativeAdListener
    ) {

    }

    override fun loadRewardVideo(
        unitId: String,
        bidFloor: Double,
        adListener: RXSdkAd.RXRewardVideoAdListener
    ) {
    }

    override fun loadRewardVideo(
        unitId: String,
        adListener: RXSdkAd.RXRewardVideoAdListener
    ) {

    }

    override fun loadNativeIcon(unitId: String, adListener: RXSdkAd.RXNativeIconAdListener) {
    }

    override fun loadFlowIcon(unitId: String, adListener: RXSdkAd.RXFlowIconAdListener) {
    }

    override fun loadSplash(
        unitId: String,
        timeout: Int,
        bidFloor: Double,
        adListener: RXSdkAd.RXSplashAdListener
    ) {

    }

    override fun loadSplash(
        unitId: String,
        timeout: Int,
        adListener: RXSdkAd.RXSplashAdListener
    ) {

    }

}
