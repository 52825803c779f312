/*
 * Plugs interstitial details into VideoOfferRequest: the ad type code, a fresh OfferInterstitial
 * to fill, caching in InterstitialRepository, and the integrator callbacks. A successful load
 * hands out a new InterstitialAd for the unit, which reads its offer from the cache when shown.
 */
package com.alrebex.interstitial

import com.alrebex.RXError
import com.alrebex.cache.database.entity.OfferInterstitial
import com.alrebex.cache.database.repository.InterstitialRepository
import com.alrebex.out.RXAdInfo
import com.alrebex.out.RXSdkAd
import com.alrebex.playercommon.business.VideoOfferRequest

/**
 * 请求插屏视频，offer 缓存到 InterstitialRepository 供播放页使用
 */
internal class InterstitialRequest(
    private val unitId: String,
    bidFloor: Double,
    private val adListener: RXSdkAd.RXInterstitialAdListener
) : VideoOfferRequest<OfferInterstitial>(unitId, bidFloor) {

    override fun getAdType(): Int = 287

    override fun newOffer() = OfferInterstitial()

    override fun cache(offer: OfferInterstitial) = InterstitialRepository.cacheInterstitial(offer)

    override fun onLoaded(adInfo: RXAdInfo) = adListener.success(adInfo, InterstitialAd(unitId))

    override fun onFailed(adInfo: RXAdInfo, error: RXError) = adListener.failure(adInfo, error)
}
