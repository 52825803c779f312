/*
 * Plays the cached interstitial for unitId in the shared video activity, with no reward and a
 * close that ends the page at once.
 */
package com.alrebex.interstitial

import com.alrebex.RXError
import com.alrebex.cache.database.entity.OfferVideo
import com.alrebex.cache.database.entity.Setting
import com.alrebex.cache.database.repository.InterstitialRepository
import com.alrebex.cache.database.repository.SettingRepository
import com.alrebex.playercommon.business.CommonVideoListener
import com.alrebex.playercommon.ui.BaseVideoActivity

/**
 * 插屏视频播放页：没有奖励，关闭不再确认
 */
class RXInterstitialActivity : BaseVideoActivity() {

    /**
     * Looked up on each access, so it is null when no InterstitialAd is registered for the unit,
     * and events are then dropped.
     */
    override val listener: CommonVideoListener?
        get() = InterstitialAd.showing(unitId)?.listener

    override val setting: Setting by lazy {
        // Falls back to the default interstitial setting when the unit has none.
        SettingRepository.getSettingByUnitId(unitId) ?: SettingRepository.getSettingByDefaultInterstitial()
    }

    override fun getOfferVideo(): OfferVideo? = InterstitialRepository.getInterstitialByUnitId(unitId)

    override fun onAdCacheNull() {
        // With no cached offer, reports CACHE_NULL with a null offer and closes the page.
        listener?.onAdShowFail(null, RXError.CACHE_NULL)
        finish()
    }

    override fun onClickClose() {
        listener?.onAdClose(offer)
        finish()
    }

    override fun showVideo() = true

    override fun fullscreen() = true
}
