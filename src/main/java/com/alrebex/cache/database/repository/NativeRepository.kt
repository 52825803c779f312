/*
 * Singleton forwarding native offer storage, lookups and deletes to its DAO. Unlike the icon
 * repository, a unit-id lookup yields a list and deletion goes by a single unique id.
 */
package com.alrebex.cache.database.repository

import com.alrebex.cache.database.CacheDatabase
import com.alrebex.cache.database.dao.NativeDao
import com.alrebex.cache.database.entity.OfferNative

object NativeRepository {
    private val nativeDao: NativeDao = CacheDatabase.getInstance().nativeDao()

    fun updateOrAddNative(pOfferNative: OfferNative) {
        nativeDao.updateOrAddNative(pOfferNative)
    }

    fun getNativeByOfferId(pOfferId: String, pUnitId: String): OfferNative? {
        return nativeDao.getNativeOffer(pOfferId, pUnitId)
    }

    /**
     * The getter re-queries the DAO on each access.
     */
    val allNative: List<OfferNative>
        get() = nativeDao.getAllNative()

    fun getNativeByUnitId(pUnitId: String): List<OfferNative> {
        return nativeDao.getNativeByUnitId(pUnitId)
    }

    /**
     * Deletes by unique id rather than by offer id or unit id.
     */
    fun deleteNativeByUniqueId(pUniqueId: String): Boolean {
        return nativeDao.deleteNative(pUniqueId)
    }
}
