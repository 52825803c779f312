/*
 * Singleton forwarding interstitial cache writes, unit-id lookups and removals to its DAO.
 */
package com.alrebex.cache.database.repository

import com.alrebex.cache.database.CacheDatabase
import com.alrebex.cache.database.dao.InterstitialDao
import com.alrebex.cache.database.entity.OfferInterstitial
import com.alrebex.cache.database.entity.OfferVideo

object InterstitialRepository {
    private val interstitialDao: InterstitialDao = CacheDatabase.getInstance().interstitialDao()

    /**
     * Takes an OfferVideo. A null offer returns null without touching the DAO; otherwise the DAO
     * removal runs with the offer's unit id and offer id, and Unit is returned.
     */
    fun removeCache(offer: OfferVideo?): Unit? {
        return offer?.let {
            interstitialDao.removeCache(offer.unitId, offer.offerId)
        }
    }

    fun cacheInterstitial(inter: OfferInterstitial) {
        interstitialDao.cacheInterstitial(inter)
    }

    fun getInterstitialByUnitId(unitId: String?): OfferInterstitial? {
        return interstitialDao.getInterstitialByUnitId(unitId)
    }
}
