/*
 * Maps each unit id to the reward ad last shown for it, so the player screen can look it up.
 */
package com.alrebex.reward

import java.util.concurrent.ConcurrentHashMap

/**
 * 为播放页提供正在展示的激励视频广告
 */
internal object AdFactory {

    private val showingAds = ConcurrentHashMap<String, RewardVideoAd>()

    fun register(ad: RewardVideoAd) {
        showingAds[ad.unitId] = ad
    }

    fun unregister(ad: RewardVideoAd) {
        // Removes the entry only if it is still this ad, so releasing an older ad keeps a newer
        // one for the same unit.
        showingAds.remove(ad.unitId, ad)
    }

    fun create(unitId: String): RewardAdHolder? = showingAds[unitId]?.let { RewardAdHolder(it) }
}
