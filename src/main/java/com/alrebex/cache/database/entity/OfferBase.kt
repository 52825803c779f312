/*
 * Holds the fields shared by cached offers, fills them from a server JSON object and exposes them
 * to click handling. fromJson reads the common keys and stamps the cache time, then calls the
 * subclass parseJson as its last step, so subclasses see the base fields already set. getAdinfo
 * wraps the live fields in a SuperAd view, and getPreloadImageUrl lets a subclass name an image to
 * fetch ahead of display.
 */
package com.alrebex.cache.database.entity

import android.content.Context

import com.alrebex.RContext
import com.alrebex.bean.SuperAd
import com.alrebex.click.bean.ClickableBeanInfo
import com.alrebex.rcommonlib.freeza.annotation.ColumnInfo

import org.json.JSONException
import org.json.JSONObject

abstract class OfferBase: ClickableBeanInfo {

    @ColumnInfo(name = "rating")
    var rating: Double = 0.0

    @ColumnInfo(name = "cache_time")
    var cacheTime: Long = 0

    @ColumnInfo(name = "open_type")
    var openType: Int = 0

    @ColumnInfo(name = "interactive_type")
    protected var interactiveType: Int = 0

    @ColumnInfo(name = "unit_id")
    var unitId: String = ""

    @ColumnInfo(name = "request_id")
    var requestId: String = ""

    @ColumnInfo(name = "offer_id")
    var offerId: String = ""

    @ColumnInfo(name = "title")
    var title: String = ""

    @ColumnInfo(name = "desc")
    var desc: String = ""

    @ColumnInfo(name = "icon")
    var icon: String = ""

    @ColumnInfo(name = "cta")
    var cta: String = ""

    @ColumnInfo(name = "package_name")
    var packageName: String = ""

    @ColumnInfo(name = "image")
    var image: String = ""

    @ColumnInfo(name = "click_url")
    var clickUrl: String = ""

    @ColumnInfo(name = "impression_url")
    var impressionUrl: String = ""

    @ColumnInfo(name = "notice_url")
    var noticeUrl: String = ""

    var templateId: String = ""

    fun fromJson(json: JSONObject) {
        try {
            cacheTime = System.currentTimeMillis()
            offerId = json.optString("id")
            icon = json.optString("icon")
            // With no default given, a missing rating becomes NaN rather than 0.
            rating = json.optDouble("rating")
            packageName = json.optString("package_name")
            clickUrl  = json.optString("click_url")
            // Falls back to open type 2 when the key is absent.
            openType = json.optInt("open_type", 2)

            // Both URL lists are stored as their JSON array text; if the key is missing or not an
            // array, the field keeps its old value.
            json.optJSONArray("impression_url")?.let {
                impressionUrl = it.toString()
            }

            json.optJSONArray("notice_url")?.let {
                noticeUrl = it.toString()
            }

            interactiveType = json.optInt("interactive_type")
            // Only the first image_list entry is read; any later entries are ignored.
            val imageJson = json.optJSONArray("image_list")?.optJSONObject(0)
            imageJson?.let {
                image = it.optString("url")
            }
            // Interactive types 1 and 2 take their texts from the first image entry
            if (interactiveType != 1 && interactiveType != 2) {
                title = json.optString("title")
                desc = json.optString("body")
                cta = json.optString("cta")
            } else if (imageJson != null) {
                title = imageJson.optString("image_title")
                desc = imageJson.optString("image_body")
                cta = imageJson.optString("image_cta")
            }

            // Runs after the common fields are set, so subclass parsing can rely on them.
            parseJson(json)
        }catch (e: JSONException) {
            // Fields assigned before a failure keep their new values, because nothing is rolled
            // back.
            e.printStackTrace()
        }
    }

    abstract fun parseJson(json: JSONObject)

    override fun getAdinfo(): SuperAd {
        // Each getter reads through this@OfferBase, so the view reflects later field changes
        // rather than a snapshot.
        return object : SuperAd() {

            override fun isWebviewSpider(): Boolean {
                return true
            }

            override fun getClickJumpType(): Int {
                return this@OfferBase.openType
            }

            override fun getClickJumpUrl(): String {
                return this@OfferBase.clickUrl
            }

            override fun getOfferId(): String {
                return this@OfferBase.offerId
            }

            override fun getPackageName(): String {
                return this@OfferBase.packageName
            }

            override fun getUniqueId(): String {
                // Includes the current time, so each call gives a new value; for example, unitId
                // u1 at 5000 ms gives u1_5000.
                return "${this@OfferBase.unitId}_${System.currentTimeMillis()}"
            }
        }
    }

    override fun getApplicationContext(): Context {
        return RContext.getInstance().context
    }

    override fun getUa(): String {
        return ""
    }

    override fun getOtherContent(): String {
        return ""
    }

    /**
     * Null means there is nothing to preload; OfferFlowIcon overrides this to return its icon.
     */
    open fun getPreloadImageUrl(): String? {
        return null
    }
}
