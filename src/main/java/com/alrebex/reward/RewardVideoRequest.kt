/*
 * Fills in the rewarded-video parts of VideoOfferRequest. It creates a fresh OfferRewardVideo and
 * caches it in RewardVideoRepository. Its listener callbacks pass either a RewardVideoAd built
 * from the same unit id or the error, each with the given RXAdInfo.
 */
package com.alrebex.reward

import com.alrebex.RXError
import com.alrebex.cache.database.entity.OfferRewardVideo
import com.alrebex.cache.database.repository.RewardVideoRepository
import com.alrebex.out.RXAdInfo
import com.alrebex.out.RXSdkAd
import com.alrebex.playercommon.business.VideoOfferRequest

/**
 * 请求激励视频，offer 缓存到 RewardVideoRepository 供播放页使用
 */
internal class RewardVideoRequest(
    private val unitId: String,
    bidFloor: Double,
    private val adListener: RXSdkAd.RXRewardVideoAdListener
) : VideoOfferRequest<OfferRewardVideo>(unitId, bidFloor) {

    override fun getAdType(): Int = 94

    override fun newOffer() = OfferRewardVideo()

    override fun cache(offer: OfferRewardVideo) = RewardVideoRepository.cacheRewardVideo(offer)

    override fun onLoaded(adInfo: RXAdInfo) = adListener.success(adInfo, RewardVideoAd(unitId))

    override fun onFailed(adInfo: RXAdInfo, error: RXError) = adListener.failure(adInfo, error)
}
