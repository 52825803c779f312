/*
 * Database entity for a native offer keyed by a unique id, with checks on cache age and on fields
 * that come from OfferBase.
 */
package com.alrebex.cache.database.entity

import com.alrebex.rcommonlib.freeza.annotation.ColumnInfo
import com.alrebex.rcommonlib.freeza.annotation.Entity

import org.json.JSONObject

@Entity(tableName = "rx_offer_native")
class OfferNative(
    @ColumnInfo("unique_id")
    val uniqueId: String
    ): OfferBase() {

    override fun parseJson(json: JSONObject) {

    }

    fun isCacheValid(pCacheDuration: Long): Boolean {
        // cacheTime is compared with the clock in milliseconds, but the duration is in seconds.
        // For example, 60 means the entry stays valid while it is under 60000 ms old.
        return System.currentTimeMillis() - cacheTime < pCacheDuration * 1000
    }

    fun isParamsValid(): Boolean {
        return image.isNotEmpty() && clickUrl.isNotEmpty()
    }
}
