/*
 * Stores one native icon offer as a row in rx_offer_native_icon. parseFromJson builds it from the
 * first entry of a JSON array and stamps it with the parse time. isCacheValid measures that stamp
 * against a duration given in seconds. isParamsValid accepts the row only when the offer id, icon
 * and click URL are all non-empty.
 */
package com.alrebex.cache.database.entity

import com.alrebex.rcommonlib.freeza.annotation.ColumnInfo
import com.alrebex.rcommonlib.freeza.annotation.Entity
import com.alrebex.rcommonlib.freeza.annotation.PrimaryKey

import org.json.JSONArray
import org.json.JSONObject

@Entity(tableName = "rx_offer_native_icon")
data class OfferNativeIcon(
    @PrimaryKey(autoGenerate = true)
    @ColumnInfo("id")
    var id: Int,
    @ColumnInfo("unit_id")
    val unitId: String,
    @ColumnInfo("icon")
    val icon: String,
    @ColumnInfo("img")
    val nativeIconImg: String,
    @ColumnInfo("offer_id")
    val offerId: String,
    @ColumnInfo("package_name")
    val packageName: String,
    @ColumnInfo("impression_url")
    val impressionUrlList: String,
    @ColumnInfo("click_url")
    val clickUrl: String,
    @ColumnInfo("open_type")
    val openType: Int,
    @ColumnInfo("cache_time")
    val cacheTime: Long
) {

    companion object {
        fun parseFromJson(pUnitId: String, json: String): OfferNativeIcon {
            val iconList = JSONArray(json)
            // Only the first element is read. An empty array throws from the index access, and a
            // non-object element throws a ClassCastException.
            val infoObj = iconList[0] as JSONObject

            val icon = infoObj.optString("icon")

            val imageList = infoObj.optJSONArray("image_list")
            // Uses the url of the first image. When image_list is missing or empty, it uses an
            // empty string.
            val nativeIconImg = imageList?.let {
                if (imageList.length() > 0) {
                    imageList.getJSONObject(0).optString("url")
                } else {
                    ""
                }
            } ?: ""


            val offerId = infoObj.optString("id")
            val packageName = infoObj.optString("package_name")
            val impressionUrlList = infoObj.optJSONArray("impression_url")?.toString() ?: JSONArray().toString()
            val clickUrl = infoObj.optString("click_url")
            val openType = infoObj.optInt("open_type")
            // The parse time is the start of the cache period that isCacheValid checks.
            val cacheTime = System.currentTimeMillis()

            return OfferNativeIcon(
                0,
                pUnitId,
                icon,
                nativeIconImg,
                offerId,
                packageName,
                impressionUrlList,
                clickUrl,
                openType,
                cacheTime
            )
        }
    }

    /**
     * Every text field is empty except offerId, so isParamsValid still fails on icon and clickUrl.
     */
    constructor(): this(0,"","","","123","",
        "","",0, System.currentTimeMillis()
        )

    fun isCacheValid(pCacheDuration: Long): Boolean {
        // For example, with a duration of 300 seconds, an entry cached 299999 ms ago is valid and
        // one cached 300000 ms ago is not.
        return System.currentTimeMillis() - cacheTime < pCacheDuration * 1000
    }

    fun isParamsValid(): Boolean {
        return offerId.isNotEmpty() && icon.isNotEmpty() && clickUrl.isNotEmpty()
    }
}
