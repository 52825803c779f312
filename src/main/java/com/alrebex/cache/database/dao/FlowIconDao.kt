/*
 * Stores OfferFlowIcon rows, either as upserts keyed by offer and unit id or as inserts read back
 * by generated id. It also finds the newest offer of a unit that is still inside the unit's cache
 * time.
 */
package com.alrebex.cache.database.dao

import com.alrebex.cache.database.entity.OfferFlowIcon
import com.alrebex.cache.database.entity.Setting
import com.alrebex.rcommonlib.freeza.FreezaDao
import com.alrebex.rcommonlib.freeza.FreezaDatabaseHelper
import com.alrebex.rcommonlib.freeza.annotation.Parameter

class FlowIconDao(db: FreezaDatabaseHelper) : FreezaDao(db) {

    fun addOrUpdateOffer(
        offer: OfferFlowIcon,
        @Parameter(columnName = "offer_id") offerId: String = offer.offerId,
        @Parameter(columnName = "unit_id") unitId: String = offer.unitId
    ) {
        if (select(OfferFlowIcon::class.java, { arrayOf(offerId, unitId) }, null, null, 1).isEmpty()) {
            insert(offer)
        } else {
            update(offer, { arrayOf(offerId, unitId) }, null)
        }
    }

    /** 保存 offer 并取回带自增 id 的记录 */
    fun addOfferAndGet(offer: OfferFlowIcon): OfferFlowIcon? {
        // The id returned by insert is used to read the stored row back with its generated id
        // filled in.
        return getOfferById(insert(offer))
    }

    private fun getOfferById(@Parameter(columnName = "id") id: Long): OfferFlowIcon? {
        return select(OfferFlowIcon::class.java, { arrayOf(id) }, null, null, 1).firstOrNull()
    }

    /**
     * Updates the row whose id matches, which defaults to the offer's own id.
     */
    fun updateOfferById(offer: OfferFlowIcon, @Parameter(columnName = "id") id: Int = offer.id) {
        update(offer, { arrayOf(id) }, null)
    }

    /**
     * The cutoff is now minus adCacheTime converted from seconds to milliseconds. With adCacheTime
     * 600, an offer cached 5 minutes ago is returned and one cached 15 minutes ago is not.
     */
    fun getEffectiveOfferByUnitId(
        setting: Setting,
        @Parameter(columnName = "unit_id") unitId: String,
        @Parameter(columnName = "cache_time") cacheTime: Long = System.currentTimeMillis() - setting.adCacheTime * 1000
    ): OfferFlowIcon? {
        // Operators pair with values in order: unit_id must equal the given id and cache_time must
        // be later than the cutoff, newest first.
        return select(OfferFlowIcon::class.java, { arrayOf<Any>(unitId, cacheTime) }, { arrayOf("=", ">") },
            "cache_time DESC", 1).firstOrNull()
    }
}
