/*
 * Stores OfferInterstitial rows keyed by unit id and offer id, and returns the newest cached offer
 * for a unit.
 */
package com.alrebex.cache.database.dao

import com.alrebex.cache.database.entity.OfferInterstitial
import com.alrebex.rcommonlib.freeza.FreezaDao
import com.alrebex.rcommonlib.freeza.FreezaDatabaseHelper
import com.alrebex.rcommonlib.freeza.annotation.Parameter

class InterstitialDao(db: FreezaDatabaseHelper) : FreezaDao(db) {

    /**
     * Upsert; unlike the banner DAO, the key values are given as unit id then offer id, matching
     * the parameter order.
     */
    fun cacheInterstitial(
        inter: OfferInterstitial,
        @Parameter(columnName = "unit_id") unitId: String = inter.unitId,
        @Parameter(columnName = "offer_id") offerId: String = inter.offerId
    ) {
        if (select(OfferInterstitial::class.java, { arrayOf(unitId, offerId) }, null, null, 1).isEmpty()) {
            insert(inter)
        } else {
            update(inter, { arrayOf(unitId, offerId) }, null)
        }
    }

    fun getInterstitialByUnitId(@Parameter(columnName = "unit_id") unitId: String?): OfferInterstitial? {
        // A null unit id returns null without querying.
        unitId ?: return null
        return select(OfferInterstitial::class.java, { arrayOf(unitId) }, null, "cache_time DESC", 1).firstOrNull()
    }

    fun removeCache(
        @Parameter(columnName = "unit_id") unitId: String,
        @Parameter(columnName = "offer_id") offerId: String
    ) {
        // Removes every row matching both ids and reports nothing back.
        delete(OfferInterstitial::class.java, { arrayOf(unitId, offerId) }, null)
    }
}
