/*
 * Stores native icon offers keyed by the pair offer_id and unit_id, using the same FreezaDao
 * select, insert, update and delete calls. updateOrAddNativeIcon reuses getNativeIconOffer to
 * choose between insert and update. getNativeIconByUnitId returns only the single newest cached
 * icon of a unit.
 */
package com.alrebex.cache.database.dao

import com.alrebex.cache.database.entity.OfferNativeIcon
import com.alrebex.rcommonlib.freeza.FreezaDao
import com.alrebex.rcommonlib.freeza.FreezaDatabaseHelper
import com.alrebex.rcommonlib.freeza.annotation.Parameter

class NativeIconDao(db: FreezaDatabaseHelper) : FreezaDao(db) {

    fun updateOrAddNativeIcon(
        nativeIcon: OfferNativeIcon,
        @Parameter(columnName = "offer_id") offerId: String = nativeIcon.offerId,
        @Parameter(columnName = "unit_id") unitId: String = nativeIcon.unitId
    ) {
        // The defaults take the key from the icon itself. Passing other ids looks up that row and
        // overwrites it with this icon's data instead of the icon's own row.
        if (getNativeIconOffer(offerId, unitId) == null) {
            insert(nativeIcon)
        } else {
            update(nativeIcon, { arrayOf(offerId, unitId) }, null)
        }
    }

    fun getAllNativeIcon(): List<OfferNativeIcon> {
        return select(OfferNativeIcon::class.java, null, null, null, null)
    }

    fun getNativeIconOffer(
        @Parameter(columnName = "offer_id") offerId: String,
        @Parameter(columnName = "unit_id") unitId: String
    ): OfferNativeIcon? {
        return select(OfferNativeIcon::class.java, { arrayOf(offerId, unitId) }, null, null, 1).firstOrNull()
    }

    fun getNativeIconByUnitId(@Parameter(columnName = "unit_id") unitId: String): OfferNativeIcon? {
        // Newest row by cache_time; null when the unit has nothing cached.
        return select(OfferNativeIcon::class.java, { arrayOf(unitId) }, null, "cache_time DESC", 1).firstOrNull()
    }

    fun deleteNativeIcon(
        @Parameter(columnName = "offer_id") offerId: String,
        @Parameter(columnName = "unit_id") unitId: String
    ): Boolean {
        return delete(OfferNativeIcon::class.java, { arrayOf(offerId, unitId) }, null) > 0
    }
}
