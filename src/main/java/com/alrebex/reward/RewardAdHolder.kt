/*
 * Wraps a registered RewardVideoAd for the player screen. It forwards the shared video listener's
 * events to the ad's event listener, which is read at each call, so a release that clears it
 * silences later events. Most callbacks run the CommonVideoListener handling first and then notify
 * the app.
 */
package com.alrebex.reward

import com.alrebex.RXError
import com.alrebex.cache.database.entity.OfferVideo
import com.alrebex.cache.database.repository.RewardVideoRepository
import com.alrebex.out.RXAdInfo
import com.alrebex.playercommon.business.CommonVideoListener

/**
 * 播放页使用的激励视频广告：其监听上报事件并转给接入方的 RXRewardVideoEventListener
 */
internal class RewardAdHolder(private val ad: RewardVideoAd) {

    private val listener = RewardVideoListener()

    fun getListener(): RewardVideoListener = listener

    fun getCloseAlertText(): String? = ad.closeAlertText

    inner class RewardVideoListener : CommonVideoListener() {
        private var shown = false
        private val adInfo = RXAdInfo(ad.unitId)

        override fun isRewardedVideo(): Boolean = true

        /** 展示只上报一次，offer 随即移出缓存 */
        override fun onAdShow(offer: OfferVideo?) {
            // A null offer or a repeated show is ignored, so the offer leaves the cache and the
            // show is reported at most once per holder.
            if (shown || offer == null) return
            shown = true
            RewardVideoRepository.removeCache(offer)
            super.onAdShow(offer)
            ad.eventListener?.onAdShow(adInfo)
        }

        override fun onAdShowFail(offer: OfferVideo?, error: RXError) {
            super.onAdShowFail(offer, error)
            ad.eventListener?.onAdShowFail(adInfo, error)
        }

        override fun onAdClick(offer: OfferVideo?, callback: () -> Unit) {
            super.onAdClick(offer, callback)
            ad.eventListener?.onAdClick(adInfo)
        }

        override fun onAdClose(offer: OfferVideo?) {
            super.onAdClose(offer)
            ad.eventListener?.onAdClose(adInfo)
        }

        override fun onRewarded() {
            // Only the app is told; no base-class handling runs for the reward.
            ad.eventListener?.onRewarded(adInfo)
        }

        /** 关闭提示框中选择继续观看 */
        fun onAdContinue(offer: OfferVideo?) {
            // Reported through the base onVideoEvent under this event name, with no extra data.
            onVideoEvent("rx_rv_continue", offer, null)
        }

        /** 关闭提示框中确认关闭 */
        fun onAdCloseConfirm(offer: OfferVideo?) {
            onVideoEvent("rx_rv_close_confirm", offer, null)
        }
    }
}
