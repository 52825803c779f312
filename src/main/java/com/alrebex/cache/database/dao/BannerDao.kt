/*
 * Stores OfferBanner rows keyed by offer id and unit id. Each query filters on the columns named
 * by the method's @Parameter annotations, and the lambda supplies the values in the same order.
 */
package com.alrebex.cache.database.dao

import com.alrebex.cache.database.entity.OfferBanner
import com.alrebex.rcommonlib.freeza.FreezaDao
import com.alrebex.rcommonlib.freeza.FreezaDatabaseHelper
import com.alrebex.rcommonlib.freeza.annotation.Parameter

class BannerDao(db: FreezaDatabaseHelper) : FreezaDao(db) {

    /**
     * Upsert: the ids default to the banner's own fields, and an existing row with the same offer
     * and unit ids is updated instead of a second row being inserted.
     */
    fun updateOrAddBanner(
        banner: OfferBanner,
        @Parameter(columnName = "offer_id") offerId: String = banner.offerId,
        @Parameter(columnName = "unit_id") unitId: String = banner.unitId
    ) {
        if (getBannerOffer(offerId, unitId) == null) {
            insert(banner)
        } else {
            update(banner, { arrayOf(offerId, unitId) }, null)
        }
    }

    fun getAllBanner(): List<OfferBanner> {
        return select(OfferBanner::class.java, null, null, null, null)
    }

    fun getBannerOffer(
        @Parameter(columnName = "offer_id") offerId: String,
        @Parameter(columnName = "unit_id") unitId: String
    ): OfferBanner? {
        // Returns the first row matching both ids, or null when none matches.
        return select(OfferBanner::class.java, { arrayOf(offerId, unitId) }, null, null, 1).firstOrNull()
    }

    fun getBannerByUnitId(@Parameter(columnName = "unit_id") unitId: String): OfferBanner? {
        // Sorted newest cache_time first with a limit of 1, so only the most recently cached offer
        // of the unit is returned.
        return select(OfferBanner::class.java, { arrayOf(unitId) }, null, "cache_time DESC", 1).firstOrNull()
    }

    fun deleteBanner(
        @Parameter(columnName = "offer_id") offerId: String,
        @Parameter(columnName = "unit_id") unitId: String
    ): Boolean {
        // True when at least one row matched both ids and was removed.
        return delete(OfferBanner::class.java, { arrayOf(offerId, unitId) }, null) > 0
    }
}
