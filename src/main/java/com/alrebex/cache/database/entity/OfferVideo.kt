/*
 * Extends the base offer with video fields, each mapped to a column, and fills them in parseJson
 * from a JSON object, keeping ad tracking as serialized JSON text.
 */
package com.alrebex.cache.database.entity

import com.alrebex.rcommonlib.freeza.annotation.ColumnInfo

import org.json.JSONObject

open class OfferVideo: OfferBase() {

    @ColumnInfo(name = "end_card_id")
    var endCardId = 0

    @ColumnInfo(name = "video_url")
    var videoUrl = ""

    @ColumnInfo(name = "ad_tracking")
    var adTracking = ""

    @ColumnInfo(name = "end_card")
    var endCard = ""

    @ColumnInfo(name = "end_card_cta")
    var endCardCta = ""


    override fun parseJson(json: JSONObject) {
        this.videoUrl = json.optString("video_url")
        val adTrackingJson = json.optJSONObject("ad_tracking")
        // When ad_tracking is missing or not an object, adTracking keeps its prior value, empty by
        // default.
        if (adTrackingJson != null) adTracking = adTrackingJson.toString()
        endCard = json.optString("endcard")
        endCardId = json.optInt("endcard_id")
        // The CTA key depends on interactiveType from the base class: types 1 and 2 read
        // endcard_cta, and any other type reads cta.
        endCardCta = when (this.interactiveType) {
            1,2 -> {
                json.optString("endcard_cta")
            }
            else -> {
                json.optString("cta")
            }
        }
    }
}
