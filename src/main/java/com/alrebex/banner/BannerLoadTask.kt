/*
 * Loads one banner ad for a unit. A cached offer is returned at once when it is within the unit's
 * cache time and has valid params; otherwise it is deleted and a server request is attempted. The
 * first entry of a successful response becomes an OfferBanner, which is validated, saved and
 * delivered as an RXBannerView, with the offer's price in RXAdInfo.
 */
package com.alrebex.banner

import android.content.Context

import com.alrebex.RXError
import com.alrebex.cache.database.entity.OfferBanner
import com.alrebex.cache.database.repository.BannerRepository
import com.alrebex.constants.RStatus
import com.alrebex.core.BaseAdLoadController
import com.alrebex.out.RXAdInfo
import com.alrebex.out.RXSdkAd

import org.json.JSONArray

/**
 * 加载 banner：缓存中有效的 offer 直接使用，否则向服务端请求并缓存
 */
internal class BannerLoadTask(
    private val context: Context,
    private val unitId: String,
    bidFloor: Double,
    private val adListener: RXSdkAd.RXBannerAdListener
) : BaseAdLoadController(unitId, bidFloor) {

    /**
     * One id per task; it is stamped on any new offer and passed to the view, including the view
     * for a cached offer.
     */
    private val requestId = generateRequestId()

    override fun getAdType(): Int = 2

    override fun load() {
        super.load()
        val cached = BannerRepository.getBannerByUnitId(unitId)
        if (cached != null) {
            // Both checks must pass. A cached offer that is fresh but has invalid params is thrown
            // away like a stale one.
            if (cached.isCacheValid(getUnitSetting().adCacheTime) && cached.isParamsValid()) {
                onLoaded(cached)
                return
            }
            // Deleted so that the next getBannerByUnitId does not return the same unusable row.
            BannerRepository.deleteBanner(cached.offerId, unitId)
        }
        // requestIfIdle receives the failure to report, AD_REQUESTING, for when it does not start
        // a request.
        requestIfIdle { adListener.failure(RXAdInfo(unitId), RXError.AD_REQUESTING) }
    }

    override fun onRequestSuccess(what: String, json: String) {
        // Marked finished before parsing, so the load also counts as ended when parsing or
        // validation fails.
        changeLoadState(RStatus.FINISHED)
        // Only the first array element is used; an empty array makes getJSONObject throw.
        val adJson = JSONArray(json).getJSONObject(0)
        val offer = OfferBanner().apply {
            unitId = this@BannerLoadTask.unitId
            requestId = this@BannerLoadTask.requestId
            fromJson(adJson)
        }
        // An invalid offer is reported as AD_ERROR_OFFER and is never written to the cache.
        if (!offer.isParamsValid()) {
            adListener.failure(RXAdInfo(unitId), RXError.AD_ERROR_OFFER)
            return
        }
        BannerRepository.updateOrAddBanner(offer)
        onLoaded(offer)
    }

    override fun onRequestFail(what: String, error: RXError) {
        changeLoadState(RStatus.FINISHED)
        adListener.failure(RXAdInfo(unitId), error)
    }

    private fun onLoaded(offer: OfferBanner) {
        val adInfo = RXAdInfo(unitId).apply { price = offer.price }
        adListener.success(adInfo, RXBannerView(requestId, offer, context))
    }
}
