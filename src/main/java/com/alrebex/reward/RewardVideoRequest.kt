package com.alrebex.reward

import com.alrebex.RXError
import com.alrebex.cache.database.entity.OfferRewardVideo
import com.alrebex.cache.database.repository.RewardVideoRepository
import com.alrebex.constants.RStatus
import com.alrebex.core.BaseAdLoadController
import com.alrebex.out.RXAdInfo
import com.alrebex.out.RXSdkAd

import org.json.JSONArray

/**
 * 请求激励视频，offer 缓存到 RewardVideoRepository 供播放页使用
 */
internal class RewardVideoRequest(
    private val unitId: String,
    bidFloor: Double,
    private val adListener: RXSdkAd.RXRewardVideoAdListener
) : BaseAdLoadController(unitId, bidFloor) {

    private val requestId = generateRequestId()

    override fun getAdType(): Int = 94

    override fun load() {
        super.load()
        synchronized(this) {
            if (getLoadState() == RStatus.RUNNING) {
                adListener.failure(RXAdInfo(unitId), RXError.AD_REQUESTING)
                return
            }
            changeLoadState(RStatus.RUNNING)
        }
        requestFromServer()
    }

    override fun onRequestSuccess(what: String, json: String) {
        changeLoadState(RStatus.FINISHED)
        val offer = OfferRewardVideo().apply {
            unitId = this@RewardVideoRequest.unitId
            requestId = this@RewardVideoRequest.requestId
            fromJson(JSONArray(json).getJSONObject(0))
        }
        if (offer.videoUrl.isEmpty()) {
            adListener.failure(RXAdInfo(unitId), RXError.AD_ERROR_OFFER)
            return
        }
        RewardVideoRepository.cacheRewardVideo(offer)
        adListener.success(RXAdInfo(unitId), RewardVideoAd(unitId))
    }

    override fun onRequestFail(what: String, error: RXError) {
        changeLoadState(RStatus.FINISHED)
        adListener.failure(RXAdInfo(unitId), error)
    }
}
