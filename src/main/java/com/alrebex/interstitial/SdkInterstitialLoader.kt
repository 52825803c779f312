/*
 * Starts an interstitial load by handing the unit, floor and listener to a new
 * InterstitialRequest; the overload without a floor passes 0.0.
 */
package com.alrebex.interstitial

import com.alrebex.out.RXSdkAd
import com.alrebex.out.RXSdkAdWrapper

class SdkInterstitialLoader : RXSdkAdWrapper() {
    override fun loadInterstitial(unitId: String, bidFloor: Double, adListener: RXSdkAd.RXInterstitialAdListener) {
        InterstitialRequest(unitId, bidFloor, adListener).load()
    }

    override fun loadInterstitial(unitId: String, adListener: RXSdkAd.RXInterstitialAdListener) {
        loadInterstitial(unitId, 0.0, adListener)
    }
}
