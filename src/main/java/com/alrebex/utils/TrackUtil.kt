package com.alrebex.utils

import com.alrebex.rcommonlib.nohttp.RequestMethod
import com.alrebex.rcommonlib.nohttp.rest.StringRequest
import com.alrebex.rcommonlib.nohttp.rest.SyncRequestExecutor
import com.alrebex.rcommonlib.tools.ThreadPoolManage
import com.alrebex.rcommonlib.utils.RXLogUtil

object TrackUtil {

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
