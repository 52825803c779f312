/*
 * Bridges an interstitial ad handle and the shared video activity. show registers the handle in a
 * static map under its unit id before starting RXInterstitialActivity, which later fetches
 * listener through showing. The listener forwards player events to the integrator's event
 * listener. release removes the entry only if it still maps to this handle, so a newer ad for the
 * same unit stays registered.
 */
package com.alrebex.interstitial

import com.alrebex.RXError
import com.alrebex.cache.database.entity.OfferVideo
import com.alrebex.cache.database.repository.InterstitialRepository
import com.alrebex.out.RXAdInfo
import com.alrebex.out.interstitial.RXInterstitialAd
import com.alrebex.out.interstitial.RXInterstitialEventListener
import com.alrebex.playercommon.business.CommonVideoListener
import com.alrebex.playercommon.business.VideoOfferRequest

import java.util.concurrent.ConcurrentHashMap

/**
 * 插屏广告：show() 打开该广告位的播放页，播放页通过 [showing] 取得其监听
 */
internal class InterstitialAd(private val unitId: String) : RXInterstitialAd {

    private var eventListener: RXInterstitialEventListener? = null

    val listener = object : CommonVideoListener() {
        // Only the first show with a non-null offer is handled. That offer leaves the cache, so a
        // later isReady for the unit depends on another cached offer.
        private var shown = false
        private val adInfo = RXAdInfo(unitId)

        override fun isRewardedVideo(): Boolean = false

        override fun onAdShow(offer: OfferVideo?) {
            if (shown || offer == null) return
            shown = true
            InterstitialRepository.removeCache(offer)
            super.onAdShow(offer)
            eventListener?.onAdShow(adInfo)
        }

        override fun onAdShowFail(offer: OfferVideo?, error: RXError) {
            super.onAdShowFail(offer, error)
            eventListener?.onAdShowFail(adInfo, error)
        }

        override fun onAdClick(offer: OfferVideo?, callback: () -> Unit) {
            super.onAdClick(offer, callback)
            eventListener?.onAdClick(adInfo)
        }

        override fun onAdClose(offer: OfferVideo?) {
            super.onAdClose(offer)
            eventListener?.onAdClose(adInfo)
        }
    }

    override fun setInterstitialEventListener(listener: RXInterstitialEventListener) {
        eventListener = listener
    }

    /**
     * Ready when any interstitial is cached for the unit.
     */
    override fun isReady(): Boolean = InterstitialRepository.getInterstitialByUnitId(unitId) != null

    override fun show() {
        showingAds[unitId] = this
        VideoOfferRequest.startVideoActivity(RXInterstitialActivity::class.java, unitId)
    }

    override fun release() {
        showingAds.remove(unitId, this)
        eventListener = null
    }

    companion object {
        private val showingAds = ConcurrentHashMap<String, InterstitialAd>()

        fun showing(unitId: String): InterstitialAd? = showingAds[unitId]
    }
}
