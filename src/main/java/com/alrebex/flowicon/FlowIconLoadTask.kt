/*
 * Loads one floating icon offer through BaseAdLoadController and reports it to a Listener. load
 * starts the request only when requestIfIdle allows it, otherwise it reports AD_REQUESTING. Each
 * result first marks the state FINISHED. On success the offer is parsed and stored; on failure the
 * task falls back to a cached offer still effective under the unit's setting.
 */
package com.alrebex.flowicon

import com.alrebex.RXError
import com.alrebex.cache.database.entity.OfferFlowIcon
import com.alrebex.cache.database.entity.Setting
import com.alrebex.cache.database.repository.FlowIconRepository
import com.alrebex.constants.RStatus
import com.alrebex.core.BaseAdLoadController

/**
 * 请求悬浮图标的 offer 并缓存；请求失败时使用缓存中仍有效的 offer
 */
internal class FlowIconLoadTask(
    private val unitId: String,
    bidFloor: Double,
    private val listener: Listener
) : BaseAdLoadController(unitId, bidFloor) {

    interface Listener {
        fun onLoaded(offer: OfferFlowIcon, setting: Setting)

        fun onFailure(unitId: String, error: RXError)
    }

    /**
     * One id per task, stamped on the parsed offer.
     */
    private val requestId = generateRequestId()

    override fun getAdType(): Int = 5

    override fun load() {
        super.load()
        requestIfIdle { listener.onFailure(unitId, RXError.AD_REQUESTING) }
    }

    override fun onRequestSuccess(what: String, json: String) {
        changeLoadState(RStatus.FINISHED)
        val offer = OfferFlowIcon.build(unitId, json)?.apply { requestId = this@FlowIconLoadTask.requestId }
        if (offer == null) {
            listener.onFailure(unitId, RXError.AD_ERROR_OFFER)
            return
        }
        // Reports the repository's stored copy when it returns one, otherwise the parsed offer.
        listener.onLoaded(FlowIconRepository.addOfferAndGet(offer) ?: offer, getUnitSetting())
    }

    override fun onRequestFail(what: String, error: RXError) {
        changeLoadState(RStatus.FINISHED)
        val cached = FlowIconRepository.getEffectiveOfferByUnitId(getUnitSetting(), unitId)
        if (cached != null) {
            listener.onLoaded(cached, getUnitSetting())
        } else {
            listener.onFailure(unitId, error)
        }
    }
}
