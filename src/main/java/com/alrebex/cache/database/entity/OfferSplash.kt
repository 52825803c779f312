/*
 * Splash offer entity built from the first element of a JSON ad array. build returns null on any
 * failure instead of throwing.
 */
package com.alrebex.cache.database.entity

import android.text.TextUtils

import com.alrebex.rcommonlib.freeza.annotation.ColumnInfo
import com.alrebex.rcommonlib.freeza.annotation.Entity
import com.alrebex.rcommonlib.freeza.annotation.PrimaryKey

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

@Entity(tableName = "rx_offer_splash")
class OfferSplash : OfferBase() {

    @PrimaryKey(autoGenerate = true)
    @ColumnInfo(name = "id")
    var id: Int = 0
        private set

    /**
     * Returns null rather than an empty string when there is no image.
     */
    override fun getPreloadImageUrl(): String? =
        if (!TextUtils.isEmpty(image)) image else null

    override fun parseJson(json: JSONObject) { }

    companion object {
        fun build(pUnitId:String, json: String):OfferSplash? {

            try {
                val ads = JSONArray(json)
                // An empty array yields null before any entity is created.
                if (ads.length() <= 0) return null
                val adInfoJson = ads.optJSONObject(0)
                val offer = OfferSplash()
                offer.unitId = pUnitId
                offer.fromJson(adInfoJson)
                // Throwing here reaches the catch below, which logs the error and returns null, so
                // offers without an image are never returned.
                if (TextUtils.isEmpty(offer.image)) throw JSONException("Ad info image list is empty.")
                return offer
            } catch (e: Exception) {
                e.printStackTrace()
            }

            return null
        }
    }

}
