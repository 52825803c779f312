/*
 * Fires ad tracking URLs as GET requests on a background thread, one request per URL. Only the
 * response code is logged, and nothing is returned to the caller.
 */
package com.alrebex.utils

import com.alrebex.rcommonlib.nohttp.RequestMethod
import com.alrebex.rcommonlib.nohttp.rest.StringRequest
import com.alrebex.rcommonlib.nohttp.rest.SyncRequestExecutor
import com.alrebex.rcommonlib.tools.ThreadPoolManage
import com.alrebex.rcommonlib.utils.RXLogUtil

import org.json.JSONArray
import org.json.JSONException

object TrackUtil {

    /**
     * 请求 JSON 数组中的每个跟踪链接
     */
    fun trackUrls(jsonArray: String) {
        // Text that is not a JSON array is dropped without logging. If an element fails mid-loop,
        // the URLs before it have already been queued.
        try {
            val urls = JSONArray(jsonArray)
            for (i in 0 until urls.length()) {
                trackUrl(urls.getString(i))
            }
        } catch (e: JSONException) {
        }
    }

    /**
     * 在子线程请求广告的跟踪链接（展示、点击、视频进度）
     */
    fun trackUrl(url: String) {
        if (url.isBlank()) return
        ThreadPoolManage.runOnSubThread {
            val response = SyncRequestExecutor.execute(StringRequest(url, RequestMethod.GET))
            RXLogUtil.d("track $url -> ${response.responseCode()}")
        }
    }
}
