/*
 * Answers at once from a cached effective offer, otherwise starts a server request. Only a request
 * that actually starts arms the timer, and a loader that is already busy fails with AD_REQUESTING.
 * Request results and onTimeout both check the load state under this object's lock, and a result
 * reaches the listener only if the state was still RUNNING when it arrived.
 */
package com.alrebex.splash

import com.alrebex.RXError
import com.alrebex.cache.database.entity.OfferSplash
import com.alrebex.cache.database.repository.SplashRepository
import com.alrebex.constants.RStatus
import com.alrebex.core.BaseAdLoadController

/**
 * 加载开屏：缓存中有效的 offer 直接使用，否则向服务端请求；超时（秒）前没有 offer 时回调 timeout，
 * 之后到达的 offer 留在缓存中供下次使用
 */
internal class SplashAdLoader(
    private val unitId: String,
    private val timeout: Int,
    bidFloor: Double,
    private val listener: SplashAdListenerAdapter
) : BaseAdLoadController(unitId, bidFloor) {

    /**
     * Generated once per loader; it is stored on the offer, and SplashAd's event reports carry it
     * from there.
     */
    private val requestId = generateRequestId()

    override fun getAdType(): Int = 3

    override fun load() {
        super.load()
        val cached = SplashRepository.getEffectiveOfferByUnitId(getUnitSetting(), unitId)
        if (cached != null) {
            listener.onLoaded(cached, getUnitSetting())
            return
        }
        if (requestIfIdle { listener.onFailure(unitId, RXError.AD_REQUESTING) }) {
            // timeout is in seconds, so a value of 5 arms a 5000 ms timer.
            beginTimeout(timeout * 1000L)
        }
    }

    override fun onTimeout() {
        synchronized(this) {
            // A result that arrived first has already set FINISHED, so a timer firing afterwards
            // reports nothing.
            if (getLoadState() != RStatus.RUNNING) return
            super.onTimeout()
        }
        listener.onTimeout(unitId)
    }

    /** @return 是否在超时前结束 */
    private fun finish(): Boolean {
        synchronized(this) {
            val inTime = getLoadState() == RStatus.RUNNING
            changeLoadState(RStatus.FINISHED)
            cancelTimeout()
            return inTime
        }
    }

    override fun onRequestSuccess(what: String, json: String) {
        // finish runs before parsing, so an unparsable reply also ends the load and stops the
        // timer.
        val inTime = finish()
        val offer = OfferSplash.build(unitId, json)
        if (offer == null) {
            if (inTime) listener.onFailure(unitId, RXError.AD_ERROR_OFFER)
            return
        }
        offer.requestId = requestId
        SplashRepository.addOrUpdateOffer(offer)
        if (inTime) listener.onLoaded(offer, getUnitSetting())
    }

    override fun onRequestFail(what: String, error: RXError) {
        if (finish()) listener.onFailure(unitId, error)
    }
}
