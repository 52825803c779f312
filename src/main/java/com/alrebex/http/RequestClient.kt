/*
 * Sends a blocking POST to Const.endpoint(url) on a worker thread and sorts the outcome into three
 * callbacks. A transport failure is reported with code -1, a 2xx code as success, and any other
 * code as a code error. Every callback runs on that worker thread.
 */
package com.alrebex.http

import com.alrebex.Const
import com.alrebex.rcommonlib.nohttp.RequestMethod
import com.alrebex.rcommonlib.nohttp.listener.RCustomResponseListener
import com.alrebex.rcommonlib.nohttp.rest.StringRequest
import com.alrebex.rcommonlib.nohttp.rest.SyncRequestExecutor
import com.alrebex.rcommonlib.tools.ThreadPoolManage

/**
 * SDK 接口请求：在子线程 POST 参数，并在该线程回调结果
 */
object RequestClient {

    fun request(url: String, params: MutableMap<String, Any>, listener: RCustomResponseListener<String>) {
        ThreadPoolManage.runOnSubThread {
            val request = StringRequest(Const.endpoint(url), RequestMethod.POST).apply { add(params) }
            val response = SyncRequestExecutor.execute(request)
            val code = response.responseCode()
            when {
                !response.isSucceed -> listener.onRequestFailed(-1, response)
                code in 200..299 -> listener.onRequestSucceed(code, response)
                else -> listener.onCodeError(code, response)
            }
        }
    }
}
