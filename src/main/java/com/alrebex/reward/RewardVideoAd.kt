/*
 * Reward ad handle returned to the app. show() registers it with AdFactory and opens the reward
 * player activity for its unit. release() unregisters it and drops the event listener.
 */
package com.alrebex.reward

import com.alrebex.cache.database.repository.RewardVideoRepository
import com.alrebex.out.reward.RXRewardVideoAd
import com.alrebex.out.reward.RXRewardVideoEventListener
import com.alrebex.playercommon.business.VideoOfferRequest

/**
 * 激励视频广告：show() 打开该广告位的播放页
 */
internal class RewardVideoAd(val unitId: String) : RXRewardVideoAd {

    var eventListener: RXRewardVideoEventListener? = null
        private set

    var closeAlertText: String? = null
        private set

    override fun setRewardVideoEventListener(listener: RXRewardVideoEventListener) {
        eventListener = listener
    }

    /**
     * Ready means only that an offer for this unit is still cached.
     */
    override fun isReady(): Boolean = RewardVideoRepository.getRewardVideoByUnitId(unitId) != null

    override fun show() {
        AdFactory.register(this)
        VideoOfferRequest.startVideoActivity(RXRewardVideoActivity::class.java, unitId)
    }

    override fun release() {
        AdFactory.unregister(this)
        eventListener = null
    }

    override fun setAlertDialogText(text: String) {
        closeAlertText = text
    }
}
