/*
 * Reports the lifecycle of an interstitial or rewarded video offer as unit events, choosing each
 * event name from isRewardedVideo. Call onVideoReady first for each offer: it builds the tracking
 * bean from offer.adTracking and resets the progress checkpoints. onProgressChange then updates
 * the shared videoProgress, calls onRewarded once when progress passes 80, and reports
 * checkpoints. Click, close, pause and resume events reuse that stored progress. The rewarded and
 * onceTrackClick latches are never cleared, so each instance rewards at most once and sends the
 * notice event at most once.
 */
package com.alrebex.playercommon.business

import com.alrebex.RContext
import com.alrebex.RXError
import com.alrebex.cache.database.entity.OfferVideo
import com.alrebex.click.ClickHelper
import com.alrebex.click.bean.ClickableBeanInfo
import com.alrebex.click.listener.OnClickJumpListener
import com.alrebex.rcommonlib.utils.RXLogUtil
import com.alrebex.tools.eventagent.REvent
import com.alrebex.utils.TrackUtil
import org.json.JSONArray
import org.json.JSONException

/**
 * 处理插屏和激励逻辑（目前两者点击后的逻辑是统一的）
 */
abstract class CommonVideoListener {

    /**
     * Starts as an empty bean so that onProgressChange and onAdClose have an object to call before
     * onVideoReady runs; each onVideoReady replaces it.
     */
    private var videoTrackingBean: VideoTrackingBean = VideoTrackingBean()

    /**
     * Latch for trackClick; once set, later clicks on this instance send no notice event or notice
     * URLs.
     */
    private var onceTrackClick = false
    /**
     * Pending checkpoints, kept in ascending order; each one is removed when it is reported, so it
     * fires at most once per onVideoReady.
     */
    private val trackProgress = mutableListOf<Int>()
    /**
     * Holds the last progress seen, sent as the progress extra with click, close, pause and resume
     * events.
     */
    private var videoProgress = 0

    /**
     * 视频创建时
     */
    fun onVideoReady(offer: OfferVideo?) {
        offer ?: return

        // 视频资源加载完成，上报加载事件
        videoTrackingBean = VideoTrackingBean.fromJson(offer.adTracking)
        videoTrackingBean.upVideoLoaded()

        // 重置需要上报的进度节点
        trackProgress.clear()
        // The ascending order matters because onProgressChange reports the first pending
        // checkpoint at or below the current progress.
        trackProgress.addAll(listOf(25, 50, 75,100))
    }

    /**
     * 视频进度变化
     */
    fun onProgressChange(offer: OfferVideo?, progress: Int) {
        offer ?: return

        RXLogUtil.d("onProgressChange " + progress)

        videoProgress = progress
        videoTrackingBean.onProgress(progress)

        // 进度超过80%触发给予奖励
        if (progress > 80 && !rewarded) {
            rewarded = true
            onRewarded()
        }

        // 跟踪视频进度上报事件
        var progressCompare = -1
        // Reports at most one checkpoint per call, always the smallest pending one. For example, a
        // jump from 0 to 60 reports 25, and 50 goes out on the next update.
        for (it in trackProgress) {
            if (progress >= it) {
                progressCompare = it
                break
            }
        }
        if (trackProgress.remove(progressCompare)) {
            RXLogUtil.d("on sdk track video progress $progressCompare")
            onVideoEvent(
                if (isRewardedVideo()) "rx_rv_showprogress" else "rx_inter_showprogress",
                offer,
                progressCompare
            )
        }
    }

    private var rewarded = false

    /**
     * 视频成功展示时
     */
    open fun onAdShow(offer: OfferVideo?) {
        offer ?: return
        trackImpress(offer)
        onVideoEvent(
            if (isRewardedVideo()) "rx_rv_showsuccess" else "rx_inter_showsuccess",
            offer
        )
    }

    /**
     * Expects impressionUrl to be a JSON array string of URLs. A parse or element error is logged
     * and stops the loop, but URLs already passed to TrackUtil stay tracked.
     */
    private fun trackImpress(offer: OfferVideo) {
        try {
            val jsonArray = JSONArray(offer.impressionUrl)
            val length = jsonArray.length()
            for (i in 0 until length) {
                val impressUrl = jsonArray.getString(i)
                RXLogUtil.d("on track impress $impressUrl")

                TrackUtil.trackUrl(impressUrl)
            }
        } catch (e: JSONException) {
            RXLogUtil.e("impression urls of offer ${offer.offerId} are not a JSON array: ${e.message}")
        }
    }

    /**
     * 视频点击
     */
    open fun onAdClick(offer: OfferVideo? , callback: ()-> Unit) {
        offer ?: return
        // The caller's callback runs on onClickJumpSuccess and onClickJumpFailure only; the target
        // success and failure callbacks report events without calling it.
        ClickHelper(
            RContext.getInstance().context,
            offer.unitId
        ).clickAndJump2Target(
            offer,
            object : OnClickJumpListener {
                override fun onClickJumpSuccess(
                    pClickableBeanInterface: ClickableBeanInfo,
                    jumpResult: ClickableBeanInfo.JumpResult?
                ) {
                    callback()
                    onVideoEvent(
                        if (isRewardedVideo()) "rx_rv_jump_success" else "rx_inter_jump_success",
                        offer,
                    )
                }

                override fun onJump2TargetSuccess(
                    pClickableBeanInterface: ClickableBeanInfo,
                    jumpResult: ClickableBeanInfo.JumpResult?
                ) {
                    onVideoEvent(
                        if (isRewardedVideo()) "rx_rv_jump_target_succes" else "rx_inter_jump_target_succes",
                        offer,
                    )
                }

                override fun onJump2TargetFailure(
                    pClickableBeanInterface: ClickableBeanInfo,
                    jumpResult: ClickableBeanInfo.JumpResult?
                ) {
                    onFailEvent(if (isRewardedVideo()) "rx_rv_jump_target_failure" else "rx_inter_jump_target_failure", offer, jumpResult?.errorMessage)
                }

                override fun onClickJumpFailure(
                    pClickableBeanInterface: ClickableBeanInfo,
                    jumpResult: ClickableBeanInfo.JumpResult?
                ) {
                    callback()
                    onFailEvent(if (isRewardedVideo()) "rx_rv_jump_failure" else "rx_inter_jump_failure", offer, jumpResult?.errorMessage)
                }

                override fun onStart(pClickableBeanInterface: ClickableBeanInfo) {
                }

            })
        // The notice tracking and the click event are sent once clickAndJump2Target returns,
        // whatever the listener later reports; the click event carries videoProgress.
        trackClick(offer)
        onVideoEvent(if (isRewardedVideo()) "rx_rv_click" else "rx_inter_click", offer, videoProgress)
    }

    private fun trackClick(offer: OfferVideo) {
        if (onceTrackClick) return
        onceTrackClick = true

        // 上报 notice 事件并请求 notice 链接，只执行一次
        REvent.sendUnitEvent(if (isRewardedVideo()) "rx_rv_notice" else "rx_inter_notice",
            offer.unitId, offer.templateId, offer.offerId, offer.requestId, null)

        try {
            // Parses noticeUrl the same way as trackImpress, and errors are handled the same way.
            val jsonArray = JSONArray(offer.noticeUrl)
            val length = jsonArray.length()
            for (i in 0 until length) {
                val noticeUrl = jsonArray.getString(i)
                RXLogUtil.d("on track click $noticeUrl")

                TrackUtil.trackUrl(noticeUrl)
            }
        } catch (e: JSONException) {
            RXLogUtil.e("notice urls of offer ${offer.offerId} are not a JSON array: ${e.message}")
        }
    }

    /**
     * 视频关闭时
     */
    open fun onAdClose(offer: OfferVideo?) {
        offer ?: return
        videoTrackingBean.upVideoClose()
        onVideoEvent(
            if (isRewardedVideo()) "rx_rv_close" else "rx_inter_close",
            offer,
            videoProgress
        )
    }

    /**
     * 视频播放完毕展示结束卡片
     */
    fun onEndCardShow(offer: OfferVideo) {
        // Unlike the other handlers, this takes a non-null offer, so there is no early return.
        onVideoEvent(
            if (isRewardedVideo()) "rx_rv_endcard" else "rx_inter_endcard",
            offer
        )
    }

    /**
     * 视频暂停时
     */
    fun onVideoPause(offer: OfferVideo?) {
        offer ?: return
        RXLogUtil.d("onVideoPause")

        onVideoEvent(
            if (isRewardedVideo()) "rx_rv_pause" else "rx_inter_pause",
            offer,
            videoProgress
        )
    }

    /**
     * 视频恢复时
     */
    fun onVideoResume(offer: OfferVideo?) {
        offer ?: return
        RXLogUtil.d("onVideoResume")

        onVideoEvent(
            if (isRewardedVideo()) "rx_rv_resume" else "rx_inter_resume",
            offer,
            videoProgress
        )
    }

    /**
     * 视频展示失败事件
     */
    open fun onAdShowFail(offer: OfferVideo?, error: RXError) {
        // When the offer is null, the failure is still reported, with empty strings for the ids.
        val unitId = offer?.unitId ?: ""
        val offerId = offer?.offerId ?: ""
        val requestId = offer?.requestId ?: ""
        val templateId = offer?.templateId ?: ""

        REvent.sendFailEvent(
            if (isRewardedVideo()) "rx_rv_showfailure" else "rx_inter_showfailure",
            unitId, templateId, offerId, requestId, error.msg
        )
    }

    /**
     * 判断给予激励
     */
    open fun onRewarded() {
    }

    abstract fun isRewardedVideo(): Boolean

    // region 上报信息
    protected fun onVideoEvent(event: String, offer: OfferVideo?, progress: Int? = null) {
        offer ?: return

        val extra = mutableMapOf<String, Any>()
        // Adds progress only when it is given, so show success, end card and jump events send an
        // empty extra map.
        progress?.let { extra["progress"] = it }

        REvent.sendUnitEvent(event,
            offer.unitId, offer.templateId, offer.offerId, offer.requestId,
            extra)
    }

    internal fun onFailEvent(event: String, offer: OfferVideo, reason: String?) {
        REvent.sendFailEvent(event,
            offer.unitId, offer.templateId, offer.offerId, offer.requestId,
            reason)
    }
    // endregion
}
