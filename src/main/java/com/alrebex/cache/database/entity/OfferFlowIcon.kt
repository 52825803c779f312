package com.alrebex.cache.database.entity

import android.text.TextUtils

import com.alrebex.rcommonlib.freeza.annotation.ColumnInfo
import com.alrebex.rcommonlib.freeza.annotation.Entity
import com.alrebex.rcommonlib.freeza.annotation.PrimaryKey

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

@Entity(tableName = "rx_offer_flowicon")
class OfferFlowIcon : OfferBase() {

    @ColumnInfo(name = "id")
    @PrimaryKey(autoGenerate = true)
    var id: Int = 0
        private set

    @ColumnInfo(name = "click_counts")
    var clickCounts: Int = 0

    /**
     * Flow icons read nothing beyond the common fields.
     */
    override fun parseJson(json: JSONObject) {

    }

    override fun getPreloadImageUrl(): String? {
        return if (icon.isNotEmpty()) {
            icon
        } else {
            null
        }
    }

    companion object {

        fun build(pUnitId: String, json: String): OfferFlowIcon? {
            try {
                val offerInfoArr = JSONArray(json)
                // An empty array yields null.
                if (offerInfoArr.length() <= 0) {
                    return null
                }
                val jsonObject = offerInfoArr.optJSONObject(0)
                val flowIcon = OfferFlowIcon()
                // Set before fromJson, which never assigns unitId.
                flowIcon.unitId = pUnitId
                flowIcon.fromJson(jsonObject)
                if (TextUtils.isEmpty(flowIcon.icon)) {
                    // Thrown so that the shared catch handles it; an offer without an icon then
                    // returns null, the same as malformed JSON or any other parse failure.
                    throw JSONException("Ad info app icon is empty.")
                }
                return flowIcon
            }catch (e: Exception) {
                e.printStackTrace()
            }
            return null
        }
    }
}
