/*
 * Singleton that forwards splash offer writes, queries and deletes to its DAO. Both queries take a
 * Setting along with the unit id and leave its use to the DAO.
 */
package com.alrebex.cache.database.repository

import com.alrebex.cache.database.CacheDatabase
import com.alrebex.cache.database.dao.SplashDao
import com.alrebex.cache.database.entity.OfferSplash
import com.alrebex.cache.database.entity.Setting

object SplashRepository {
    private val splashDao: SplashDao = CacheDatabase.getInstance().splashDao()

    fun addOrUpdateOffer(offerSplash: OfferSplash) {
        splashDao.addOrUpdateOffer(offerSplash)
    }

    /**
     * The Setting is forwarded untouched, and this layer applies no filtering of its own.
     */
    fun getEffectiveOfferByUnitId(setting: Setting, unitId: String): OfferSplash? {
        return splashDao.getEffectiveOfferByUnitId(setting, unitId)
    }

    fun getShowOfferByUnitId(setting: Setting, unitId: String): OfferSplash? {
        return splashDao.getShowOfferByUnitId(setting, unitId)
    }

    fun deleteOfferByOfferId(offerId: String, unitId: String) {
        splashDao.deleteOfferByOfferId(offerId, unitId)
    }
}
