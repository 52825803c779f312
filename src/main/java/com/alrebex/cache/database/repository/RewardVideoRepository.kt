/*
 * Singleton passing rewarded video caching, unit-id lookups and removals to its DAO.
 */
package com.alrebex.cache.database.repository

import com.alrebex.cache.database.CacheDatabase
import com.alrebex.cache.database.dao.RewardVideoDao
import com.alrebex.cache.database.entity.OfferBase
import com.alrebex.cache.database.entity.OfferRewardVideo

object RewardVideoRepository {
    private val rewardVideoDao: RewardVideoDao = CacheDatabase.getInstance().rewardVideoDao()

    /**
     * A null offer gives null with no DAO call; otherwise the DAO removal runs with the offer's
     * unit id and offer id.
     */
    fun removeCache(offer: OfferBase?): Unit? {
        return offer?.let { rewardVideoDao.removeCache(offer.unitId, offer.offerId) }
    }

    /**
     * Accepts any OfferBase, while the lookup returns OfferRewardVideo.
     */
    fun cacheRewardVideo(video: OfferBase) {
        rewardVideoDao.cacheRewardVideo(video)
    }

    fun getRewardVideoByUnitId(unitId: String?): OfferRewardVideo? {
        return rewardVideoDao.getRewardVideoByUnitId(unitId)
    }
}
