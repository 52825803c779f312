package com.alrebex.out.interstitial

import com.alrebex.RXError
import com.alrebex.out.RXAdInfo

/**
 * Interstitial events for the integrating app, each given the ad's RXAdInfo.
 */
interface RXInterstitialEventListener {

    fun onAdShow(adInfo: RXAdInfo)

    fun onAdShowFail(adInfo: RXAdInfo, error: RXError)

    fun onAdClick(adInfo: RXAdInfo)

    fun onAdClose(adInfo: RXAdInfo)
}
