/*
 * Requests native offers for a unit and turns each valid one into an RXNativeView. load starts a
 * request only when requestIfIdle allows it. A success parses the JSON array, builds offers with
 * unique ids, keeps the first requestNum valid ones, stores them and reports the views. A response
 * with none valid, or a failed request, reports a one-element error list.
 */
package com.alrebex.nativead

import android.content.Context

import com.alrebex.RXError
import com.alrebex.cache.database.entity.OfferNative
import com.alrebex.cache.database.repository.NativeRepository
import com.alrebex.constants.RStatus
import com.alrebex.core.BaseAdLoadController
import com.alrebex.out.RXAdInfo
import com.alrebex.out.RXSdkAd

import org.json.JSONArray

/**
 * 请求原生广告，取至多 requestNum 个有效 offer，缓存到 NativeRepository
 */
internal class NativeLoadTask(
    private val context: Context,
    private val unitId: String,
    private val requestNum: Int,
    bidFloor: Double,
    private val adListener: RXSdkAd.RXNativeAdListener
) : BaseAdLoadController(unitId, bidFloor) {

    private val requestId = generateRequestId()

    override fun getAdType(): Int = 42

    override fun load() {
        super.load()
        requestIfIdle { adListener.failure(RXAdInfo(unitId), mutableListOf(RXError.AD_REQUESTING)) }
    }

    override fun onRequestSuccess(what: String, json: String) {
        changeLoadState(RStatus.FINISHED)
        val ads = JSONArray(json)
        // Invalid offers are dropped before the requestNum cap. With requestNum 2 and offers
        // valid, invalid, valid, valid, the first and third are kept.
        val offers = (0 until ads.length()).map { i ->
            val adJson = ads.getJSONObject(i)
            // The unique id joins unit, ad id and request id; for example, unit u1, id 7 and
            // request r9 give u1_7_r9. The same ad from two requests is therefore stored as two
            // rows.
            OfferNative("${unitId}_${adJson.optString("id")}_$requestId").apply {
                unitId = this@NativeLoadTask.unitId
                requestId = this@NativeLoadTask.requestId
                fromJson(adJson)
            }
        }.filter { it.isParamsValid() }.take(requestNum)
        if (offers.isEmpty()) {
            adListener.failure(RXAdInfo(unitId), mutableListOf(RXError.AD_ERROR_OFFER))
            return
        }
        offers.forEach { NativeRepository.updateOrAddNative(it) }
        adListener.success(RXAdInfo(unitId), offers.map { RXNativeView(it, context) }.toMutableList())
    }

    override fun onRequestFail(what: String, error: RXError) {
        changeLoadState(RStatus.FINISHED)
        adListener.failure(RXAdInfo(unitId), mutableListOf(error))
    }
}
