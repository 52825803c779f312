/*
 * Caches splash offers keyed by offer id and unit id, and picks one offer to serve for each unit.
 * addOrUpdateOffer queries the key pair and inserts when nothing matches, otherwise it updates.
 * Both getters sort a unit's rows by cache_time with the newest first and return the top row, or
 * null if none match.
 */
package com.alrebex.cache.database.dao

import com.alrebex.cache.database.entity.OfferSplash
import com.alrebex.cache.database.entity.Setting
import com.alrebex.rcommonlib.freeza.FreezaDao
import com.alrebex.rcommonlib.freeza.FreezaDatabaseHelper
import com.alrebex.rcommonlib.freeza.annotation.Parameter

class SplashDao(db: FreezaDatabaseHelper): FreezaDao(db) {

    private fun querySplashOffers(@Parameter(columnName = "offer_id") offerId: String, @Parameter(columnName = "unit_id") unitId: String): List<OfferSplash> {
        return select(OfferSplash::class.java, { arrayOf(offerId, unitId) }, null, null, null)
    }

    fun addOrUpdateOffer(
        offerSplash: OfferSplash,
        @Parameter(columnName = "offer_id") offerId: String = offerSplash.offerId,
        @Parameter(columnName = "unit_id") unitId: String = offerSplash.unitId
    ) {
        val splashOffers = querySplashOffers(offerId, unitId)
        if (splashOffers.isEmpty()) {
            insert(offerSplash)
        } else {
            update(
                offerSplash,
                { arrayOf(offerId, unitId) },
                null
            )
        }
    }

    fun deleteOfferByOfferId(
        @Parameter(columnName = "offer_id") offerId: String,
        @Parameter(columnName = "unit_id") unitId: String
    ) {
        delete(OfferSplash::class.java, { arrayOf(offerId, unitId) }, null)
    }

    fun getEffectiveOfferByUnitId(setting: Setting, @Parameter(columnName = "unit_id") unitId: String, @Parameter(columnName = "cache_time") cacheTime: Long = System.currentTimeMillis() - setting.adCacheTime * 1000): OfferSplash? {
        // cacheTime defaults to now minus adCacheTime, taken as seconds and turned into
        // milliseconds. The operator array pairs "=" with unit_id and ">" with cache_time, so only
        // rows cached after the cutoff count. Example: adCacheTime 600 at now 1,000,000 ms gives a
        // cutoff of 400,000, so a row cached at 500,000 qualifies.
        return select(OfferSplash::class.java, { arrayOf<Any>(unitId, cacheTime) }, { arrayOf("=", ">") }, "cache_time DESC", 1).firstOrNull()
    }

    fun getShowOfferByUnitId(setting: Setting, @Parameter(columnName = "unit_id") unitId: String): OfferSplash? {
        // No cache_time cutoff applies here, so the newest row for the unit is returned whatever
        // its age.
        return select(OfferSplash::class.java, { arrayOf(unitId) }, null, "cache_time DESC", null).firstOrNull()
    }
}
