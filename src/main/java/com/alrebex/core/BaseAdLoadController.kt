/*
 * Sends one ad request per call for a unit and bid floor, and routes the reply to the abstract
 * onRequestSuccess or onRequestFail that subclasses implement. requestFromServer builds and sends
 * the request, and handleResponse parses the body. requestIfIdle uses the load state to keep
 * requests from overlapping.
 */
package com.alrebex.core

import com.alrebex.RXError
import com.alrebex.RXSDK
import com.alrebex.constants.RStatus
import com.alrebex.http.RequestClient
import com.alrebex.rcommonlib.nohttp.listener.RCustomResponseListener
import com.alrebex.rcommonlib.nohttp.rest.Response
import com.alrebex.rcommonlib.nohttp.tools.Encryption
import com.alrebex.tools.ParamsTool
import org.json.JSONException
import org.json.JSONObject

abstract class BaseAdLoadController(unitId: String, private val bidFloor: Double) :
    AdStrategyController(unitId) {

    private val adUnitId = unitId

    open fun load() {
        loadTemplate()
    }

    @Throws(JSONException::class)
    abstract fun onRequestSuccess(what:String, json: String)

    abstract fun onRequestFail(what:String, error: RXError)

    protected fun requestFromServer(what:String = "") {
        RequestClient.request(
            "https://sdk.adsdk.example/sdk/v1",
            ParamsTool.structureAdRequestParam(getAdType(), adUnitId, bidFloor),
            object : RCustomResponseListener<String>() {
                override fun onCodeError(tag: Int, t: Response<String>?) {
                    onRequestFail(what, RXError(tag, t?.get()))
                }

                override fun onRequestFailed(tag: Int, t: Response<String>?) {
                    onRequestFail(what, RXError(tag, t?.get()))
                }

                override fun onRequestSucceed(tag: Int, t: Response<String>?) {
                    // A null response returns here without calling either callback.
                    if(t == null)
                        return
                    // 204: no ad was bid for this request
                    if(t.responseCode() == 204){
                        onRequestFail(what, RXError.NOT_BID)
                    }else{
                        handleResponse(what,t.get())
                    }
                }
            }
        )
    }

    /**
     * The status defaults to -9999 and msg to "unknown". Status 1 with a non-empty ad_info array
     * passes that array's text on. An empty array becomes NOT_BID. A missing data or array becomes
     * an error with code 1. Status 1006 maps to APP_ID_NOT_MATCH, and any other status, such as
     * 500, gives an error coded "500".
     */
    private fun handleResponse(tag: String, ori: String) {
        try {
            val bodyJson = JSONObject(ori)
            var errorCode = bodyJson.optInt("status", -9999)
            var errorMsg = bodyJson.optString("msg", "unknown")
            when (errorCode) {
                1 -> {
                    val data = bodyJson.optJSONObject("data")
                    val adInfo = data?.optJSONArray("ad_info")
                    if (data != null && adInfo != null) {
                        if (adInfo.length() > 0) {
                            onRequestSuccess(tag,adInfo.toString())
                        } else {
                            onRequestFail(tag, RXError.NOT_BID)
                        }
                    } else {
                        onRequestFail(tag,RXError(errorCode,errorMsg))
                    }
                }
                1006 -> {
                    onRequestFail(tag, RXError.APP_ID_NOT_MATCH)
                }
                else -> {
                    onRequestFail(tag, RXError(errorCode.toString(), errorMsg))
                }
            }
        } catch (e: JSONException) {
            // Reached for a body that is not a JSON object, or for a JSONException thrown from
            // onRequestSuccess.
            onRequestFail(tag, RXError.SERVE_ERROR)
        }
    }

    /**
     * 广告位没有进行中的请求时发出请求（状态改为进行中），否则回调 onRequesting；
     * 检查与修改状态在所有加载任务共用的锁内进行
     * @return 是否发出了请求
     */
    protected fun requestIfIdle(onRequesting: () -> Unit): Boolean {
        // Locking on the class object makes every controller share one lock, so the check and the
        // switch to RUNNING happen together across all units. The network call runs outside the
        // lock.
        val idle = synchronized(BaseAdLoadController::class.java) {
            (getLoadState() != RStatus.RUNNING).also { if (it) changeLoadState(RStatus.RUNNING) }
        }
        if (idle) requestFromServer() else onRequesting()
        return idle
    }

    /**
     * MD5 of the uid, an underscore and the current milliseconds; two calls in the same
     * millisecond give the same id.
     */
    protected fun generateRequestId(): String {
        val rid: String = RXSDK.RXUid + '_' + System.currentTimeMillis()
        return Encryption.getMD5ForString(rid)
    }
}
