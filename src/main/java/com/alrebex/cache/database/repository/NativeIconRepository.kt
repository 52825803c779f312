/*
 * Singleton that hands each native icon offer operation to its DAO, matching records by offer id
 * with unit id or by unit id alone.
 */
package com.alrebex.cache.database.repository

import com.alrebex.cache.database.CacheDatabase
import com.alrebex.cache.database.dao.NativeIconDao
import com.alrebex.cache.database.entity.OfferNativeIcon

object NativeIconRepository {
    private val nativeIconDao: NativeIconDao = CacheDatabase.getInstance().nativeIconDao()

    fun updateOrAddNativeIcon(pOfferNativeIcon: OfferNativeIcon) {
        nativeIconDao.updateOrAddNativeIcon(pOfferNativeIcon)
    }

    /**
     * Computed getter, so every read runs a fresh DAO query rather than returning a stored list.
     */
    val allNativeIcon: List<OfferNativeIcon>?
        get() = nativeIconDao.getAllNativeIcon()

    fun getNativeIconOffer(pOfferId: String, pUnitId: String): OfferNativeIcon? {
        return nativeIconDao.getNativeIconOffer(pOfferId, pUnitId)
    }

    fun getNativeIconByUnitId(pUnitId: String): OfferNativeIcon? {
        return nativeIconDao.getNativeIconByUnitId(pUnitId)
    }

    /**
     * The Boolean is passed back exactly as the DAO reports it.
     */
    fun deleteNativeIcon(pOfferId: String, pUnitId: String): Boolean {
        return nativeIconDao.deleteNativeIcon(pOfferId, pUnitId)
    }
}
