/*
 * Base class for video ad requests. load() starts a request, and the network callbacks turn the
 * reply into an offer. The offer is created by the subclass, stamped with this request's unit and
 * request ids, and filled from the first JSON object. An offer without a video URL is reported as
 * a failure and not cached. Both outcomes set the load state to FINISHED before reporting through
 * onLoaded or onFailed.
 */
package com.alrebex.playercommon.business

import android.app.Activity
import android.content.Intent

import com.alrebex.RContext
import com.alrebex.RXError
import com.alrebex.cache.database.entity.OfferVideo
import com.alrebex.constants.RStatus
import com.alrebex.core.BaseAdLoadController
import com.alrebex.out.RXAdInfo

import org.json.JSONArray

/**
 * 请求视频广告（激励视频、插屏）：offer 缓存后由播放页取用
 */
abstract class VideoOfferRequest<T : OfferVideo>(private val unitId: String, bidFloor: Double) :
    BaseAdLoadController(unitId, bidFloor) {

    private val requestId = generateRequestId()

    protected abstract fun newOffer(): T

    protected abstract fun cache(offer: T)

    protected abstract fun onLoaded(adInfo: RXAdInfo)

    protected abstract fun onFailed(adInfo: RXAdInfo, error: RXError)

    override fun load() {
        super.load()
        requestIfIdle { onFailed(RXAdInfo(unitId), RXError.AD_REQUESTING) }
    }

    override fun onRequestSuccess(what: String, json: String) {
        changeLoadState(RStatus.FINISHED)
        val offer = newOffer().apply {
            unitId = this@VideoOfferRequest.unitId
            requestId = this@VideoOfferRequest.requestId
            // JSONArray and getJSONObject(0) throw if the reply is not a JSON array or is empty.
            fromJson(JSONArray(json).getJSONObject(0))
        }
        if (offer.videoUrl.isEmpty()) {
            onFailed(RXAdInfo(unitId), RXError.AD_ERROR_OFFER)
            return
        }
        cache(offer)
        onLoaded(RXAdInfo(unitId))
    }

    override fun onRequestFail(what: String, error: RXError) {
        changeLoadState(RStatus.FINISHED)
        onFailed(RXAdInfo(unitId), error)
    }

    companion object {
        /** 从当前页面（没有时从应用）打开广告位的播放页 */
        fun startVideoActivity(activityClass: Class<out Activity>, unitId: String) {
            val context = RContext.getInstance().activity ?: RContext.getInstance().context
            val intent = Intent(context, activityClass).putExtra("unit_id", unitId)
            // Starting an activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK, so
            // the flag is added only when no current activity was available.
            if (context === RContext.getInstance().context) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)
        }
    }
}
