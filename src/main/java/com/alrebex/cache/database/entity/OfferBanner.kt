/*
 * Banner offer entity in the rx_offer_banner table that adds raw markup and a price to the shared
 * offer fields, with checks for cache freshness and for having enough data to show.
 */
package com.alrebex.cache.database.entity

import com.alrebex.rcommonlib.freeza.annotation.ColumnInfo
import com.alrebex.rcommonlib.freeza.annotation.Entity

import org.json.JSONException
import org.json.JSONObject

/**
 * @Description 推荐Banner广告
 */
@Entity(tableName = "rx_offer_banner")
data class OfferBanner(
    @ColumnInfo(name = "adm")
    var adm: String = "",
    @ColumnInfo(name = "price")
    var price: Double = 0.0
): OfferBase() {

    fun isCacheValid(pCacheDuration: Long): Boolean {
        // The duration is in seconds and cacheTime is in milliseconds; for example, an offer
        // cached 10000 ms ago with a duration of 30 gives 10000 < 30000, so it is still valid.
        return System.currentTimeMillis() - cacheTime < pCacheDuration * 1000
    }

    override fun parseJson(json: JSONObject) {
        price = json.optDouble("price", 0.0)
        try {
            // A missing or non-string adm is swallowed, and adm keeps its previous value.
            adm = json.getString("adm")
        } catch (e: JSONException) {
        }
    }

    fun isParamsValid(): Boolean {
        // Because && binds tighter than ||, markup alone is enough; without it, offerId, image and
        // clickUrl must all be non-empty.
        return adm.isNotEmpty() || offerId.isNotEmpty() && image.isNotEmpty() && clickUrl.isNotEmpty()
    }
}
