/*
 * Singleton that passes each operation on cached offer ICA records directly to its DAO, keyed by
 * offer id, with no checks or transformation here.
 */
package com.alrebex.cache.database.repository

import com.alrebex.cache.database.CacheDatabase
import com.alrebex.cache.database.dao.IcaDao
import com.alrebex.cache.database.entity.OfferICA

object IcaRepository {

    private val icaDao: IcaDao = CacheDatabase.getInstance().icaDao()

    fun addOfferIca(offerICA: OfferICA) {
        icaDao.addOfferIca(offerICA)
    }

    fun updateOfferIcaByOfferId(offerICA: OfferICA) {
        icaDao.updateOfferIcaByOfferId(offerICA)
    }

    fun getOfferIcaByOfferId(offerId: String): OfferICA? {
        return icaDao.getOfferIcaByOfferId(offerId)
    }

    /**
     * The nullable list comes back from the DAO unchanged, so callers must handle null as well as
     * an empty list.
     */
    fun getInvalidOfferIcaAll(): List<OfferICA>? {
        return icaDao.getInvalidOfferIcaAll()
    }

    fun deleteOfferIcaByOfferId(offerId: String) {
        icaDao.deleteOfferIcaByOfferId(offerId)
    }
}
