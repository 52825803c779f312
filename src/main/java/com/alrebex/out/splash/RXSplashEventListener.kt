package com.alrebex.out.splash

import com.alrebex.RXError
import com.alrebex.out.RXAdInfo

/**
 * Splash events for the integrating app, each given the ad's RXAdInfo.
 */
interface RXSplashEventListener {

    fun onShowSuccess(adInfo: RXAdInfo)

    fun onShowFailure(adInfo: RXAdInfo, error: RXError)

    fun onClick(adInfo: RXAdInfo)

    fun onDismiss(adInfo: RXAdInfo)
}
