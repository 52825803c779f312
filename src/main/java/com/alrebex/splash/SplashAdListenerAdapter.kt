/*
 * Each callback builds a fresh RXAdInfo from the unit id. A loaded offer is wrapped with its unit
 * setting in a new SplashAd, so every successful load hands the host its own ad object.
 */
package com.alrebex.splash

import com.alrebex.RXError
import com.alrebex.cache.database.entity.OfferSplash
import com.alrebex.cache.database.entity.Setting
import com.alrebex.out.RXAdInfo
import com.alrebex.out.RXSdkAd

/**
 * 将 SplashAdLoader 的结果转给接入方的 RXSplashAdListener
 */
internal class SplashAdListenerAdapter(private val adListener: RXSdkAd.RXSplashAdListener) {

    fun onLoaded(offer: OfferSplash, setting: Setting) {
        adListener.success(RXAdInfo(offer.unitId), SplashAd(offer, setting))
    }

    fun onFailure(unitId: String, error: RXError) {
        adListener.failure(RXAdInfo(unitId), error)
    }

    fun onTimeout(unitId: String) {
        adListener.timeout(RXAdInfo(unitId))
    }
}
