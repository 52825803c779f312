/*
 * Persists native offers through the FreezaDao base. Each method tags its key arguments with
 * @Parameter column names, and a lambda returns their values in the order they are declared for
 * select, insert, update or delete on OfferNative. All writes go through updateOrAddNative, which
 * picks insert or update from a one-row lookup on unique_id.
 */
package com.alrebex.cache.database.dao

import com.alrebex.cache.database.entity.OfferNative
import com.alrebex.rcommonlib.freeza.FreezaDao
import com.alrebex.rcommonlib.freeza.FreezaDatabaseHelper
import com.alrebex.rcommonlib.freeza.annotation.Parameter

class NativeDao(db: FreezaDatabaseHelper) : FreezaDao(db) {

    fun updateOrAddNative(
        offer: OfferNative,
        @Parameter(columnName = "unique_id") uniqueId: String = offer.uniqueId
    ) {
        // Upsert keyed on unique_id, using a limit-1 select. The uniqueId default is the offer's
        // own id, so callers normally pass only the offer.
        if (select(OfferNative::class.java, { arrayOf(uniqueId) }, null, null, 1).isEmpty()) {
            insert(offer)
        } else {
            update(offer, { arrayOf(uniqueId) }, null)
        }
    }

    fun getNativeOffer(
        @Parameter(columnName = "offer_id") offerId: String,
        @Parameter(columnName = "unit_id") unitId: String
    ): OfferNative? {
        return select(OfferNative::class.java, { arrayOf(offerId, unitId) }, null, null, 1).firstOrNull()
    }

    fun getAllNative(): List<OfferNative> {
        return select(OfferNative::class.java, null, null, null, null)
    }

    fun getNativeByUnitId(@Parameter(columnName = "unit_id") unitId: String): List<OfferNative> {
        // Returns every offer of the unit with no limit, newest cache_time first; the list is
        // empty when nothing is cached.
        return select(OfferNative::class.java, { arrayOf(unitId) }, null, "cache_time DESC", null)
    }

    fun deleteNative(@Parameter(columnName = "unique_id") uniqueId: String): Boolean {
        return delete(OfferNative::class.java, { arrayOf(uniqueId) }, null) > 0
    }
}
