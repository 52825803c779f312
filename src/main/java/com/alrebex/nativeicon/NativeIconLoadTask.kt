/*
 * Serves a native icon from the cache when possible and asks the server otherwise. load returns a
 * cached icon at once if it is within the unit's adCacheTime and has valid params. A cached icon
 * that fails either check is deleted first, then a request starts if requestIfIdle allows it. A
 * server offer with valid params is stored under its offer and unit ids and reported; an invalid
 * one or a failed request reports an error.
 */
package com.alrebex.nativeicon

import com.alrebex.RXError
import com.alrebex.cache.database.entity.OfferNativeIcon
import com.alrebex.cache.database.repository.NativeIconRepository
import com.alrebex.constants.RStatus
import com.alrebex.core.BaseAdLoadController
import com.alrebex.out.RXAdInfo
import com.alrebex.out.RXSdkAd

/**
 * 加载原生图标：缓存中有效的 offer 直接使用，否则向服务端请求并缓存
 */
internal class NativeIconLoadTask(
    private val unitId: String,
    bidFloor: Double,
    private val adListener: RXSdkAd.RXNativeIconAdListener
) : BaseAdLoadController(unitId, bidFloor) {

    override fun getAdType(): Int = 4

    override fun load() {
        super.load()
        val cached = NativeIconRepository.getNativeIconByUnitId(unitId)
        if (cached != null) {
            if (cached.isCacheValid(getUnitSetting().adCacheTime) && cached.isParamsValid()) {
                adListener.success(RXAdInfo(unitId), NativeIconAd(cached))
                return
            }
            // After this delete, a later load's getNativeIconByUnitId sees the next newest row for
            // the unit, if there is one.
            NativeIconRepository.deleteNativeIcon(cached.offerId, unitId)
        }
        requestIfIdle { adListener.failure(RXAdInfo(unitId), RXError.AD_REQUESTING) }
    }

    override fun onRequestSuccess(what: String, json: String) {
        changeLoadState(RStatus.FINISHED)
        val offer = OfferNativeIcon.parseFromJson(unitId, json)
        if (!offer.isParamsValid()) {
            adListener.failure(RXAdInfo(unitId), RXError.AD_ERROR_OFFER)
            return
        }
        NativeIconRepository.updateOrAddNativeIcon(offer)
        adListener.success(RXAdInfo(unitId), NativeIconAd(offer))
    }

    override fun onRequestFail(what: String, error: RXError) {
        changeLoadState(RStatus.FINISHED)
        adListener.failure(RXAdInfo(unitId), error)
    }
}
