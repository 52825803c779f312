/*
 * Stores and reads reward-video offer rows through the FreezaDao base, keyed by the unit id and
 * offer id pair. cacheRewardVideo calls getByOffer to check whether a row with that pair exists,
 * then updates it or inserts a new one, so callers need no existence check of their own. Rows can
 * also be looked up by unit id alone or deleted by the pair.
 */
package com.alrebex.cache.database.dao

import com.alrebex.cache.database.entity.OfferBase
import com.alrebex.cache.database.entity.OfferRewardVideo
import com.alrebex.rcommonlib.freeza.FreezaDao
import com.alrebex.rcommonlib.freeza.FreezaDatabaseHelper
import com.alrebex.rcommonlib.freeza.annotation.Parameter

class RewardVideoDao(db: FreezaDatabaseHelper) : FreezaDao(db) {

    fun cacheRewardVideo(
        video: OfferBase,
        @Parameter(columnName = "unit_id") unitId: String = video.unitId,
        @Parameter(columnName = "offer_id") offerId: String = video.offerId
    ) {
        // The lookup takes its key from video's own fields, while the update below uses the unitId
        // and offerId arguments.
        val offer = getByOffer(video)
        if (offer != null) {
            update(video, { arrayOf(unitId, offerId) }, null)
        } else {
            insert(video)
        }
    }

    fun getByOffer(
        offer: OfferBase,
        @Parameter(columnName = "unit_id") unitId: String = offer.unitId,
        @Parameter(columnName = "offer_id") offerId: String = offer.offerId
    ): OfferRewardVideo? {
        return select(OfferRewardVideo::class.java, { arrayOf(unitId, offerId) }, null, null, 1).firstOrNull()
    }

    fun getRewardVideoByUnitId(
        @Parameter(columnName = "unit_id") unitId: String?
    ): OfferRewardVideo? {
        unitId ?: return null
        return select(OfferRewardVideo::class.java, { arrayOf(unitId) }, null, null, 1).firstOrNull()
    }

    fun removeCache(
        @Parameter(columnName = "unit_id") unitId: String,
        @Parameter(columnName = "offer_id") offerId: String
    ) {
        delete(OfferRewardVideo::class.java, { arrayOf(unitId, offerId) }, null)
    }
}
