/*
 * Reports video tracking URLs taken from a JSON object keyed by event name. Each event is reported
 * at most once per instance.
 */
package com.alrebex.playercommon.business

import com.alrebex.utils.TrackUtil

import org.json.JSONObject

/**
 * 视频的跟踪链接（offer 的 ad_tracking）：加载、播放四分位、关闭，每个节点只上报一次
 */
class VideoTrackingBean(private val tracking: JSONObject = JSONObject()) {

    private val reported = mutableSetOf<String>()

    fun upVideoLoaded() = track("loaded")

    fun upVideoClose() = track("close")

    /** @param progress 播放进度百分比 */
    fun onProgress(progress: Int) {
        // Every quartile at or below the progress fires. For example, a jump from 0 to 80 reports
        // first_quartile, midpoint and third_quartile in a single call.
        QUARTILES.forEach { (percent, event) ->
            if (progress >= percent) track(event)
        }
    }

    private fun track(event: String) {
        // An event counts as reported even when it has no URL array, so it is never looked up
        // again.
        if (!reported.add(event)) return
        TrackUtil.trackUrls(tracking.optJSONArray(event)?.toString() ?: return)
    }

    companion object {
        private val QUARTILES = listOf(25 to "first_quartile", 50 to "midpoint", 75 to "third_quartile", 100 to "complete")

        fun fromJson(json: String): VideoTrackingBean {
            return try {
                VideoTrackingBean(JSONObject(json))
            } catch (e: Exception) {
                VideoTrackingBean()
            }
        }
    }
}
