/*
 * Singleton gateway to cached banner offers. Every call forwards straight to the banner DAO with
 * no logic of its own, and records are looked up either by offer id plus unit id or by unit id
 * alone.
 */
package com.alrebex.cache.database.repository

import com.alrebex.cache.database.CacheDatabase
import com.alrebex.cache.database.dao.BannerDao
import com.alrebex.cache.database.entity.OfferBanner

object BannerRepository {
    /**
     * Resolved once, on first access to this object.
     */
    private val bannerDao: BannerDao = CacheDatabase.getInstance().bannerDao()

    fun updateOrAddBanner(pOfferBanner: OfferBanner) {
        bannerDao.updateOrAddBanner(pOfferBanner)
    }

    fun getAllBanner(): List<OfferBanner> {
        return bannerDao.getAllBanner()
    }

    fun getBannerOffer(pOfferId: String, pUnitId: String): OfferBanner? {
        return bannerDao.getBannerOffer(pOfferId, pUnitId)
    }

    fun getBannerByUnitId(pUnitId: String): OfferBanner? {
        return bannerDao.getBannerByUnitId(pUnitId)
    }

    fun deleteBanner(pOfferId: String, pUnitId: String): Boolean {
        return bannerDao.deleteBanner(pOfferId, pUnitId)
    }
}
