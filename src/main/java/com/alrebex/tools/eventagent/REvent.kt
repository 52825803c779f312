/*
 * Posts ad events to the analytics endpoint without waiting on the outcome. Both public senders
 * build the same four id fields and add extras or a reason. They pass the object to send, which
 * wraps it in a one-element array for ParamsTool and RequestClient; a failed post is only logged.
 */
package com.alrebex.tools.eventagent

import com.alrebex.http.RequestClient
import com.alrebex.rcommonlib.nohttp.listener.RCustomResponseListener
import com.alrebex.rcommonlib.nohttp.rest.Response
import com.alrebex.rcommonlib.utils.RXLogUtil
import com.alrebex.tools.ParamsTool

import org.json.JSONArray
import org.json.JSONObject

/**
 * 广告事件上报到统计接口
 */
object REvent {

    fun sendUnitEvent(event: String, unitId: String, templateId: String, offerId: String, requestId: String,
                      extra: Map<String, Any>?) {
        val value = unitValue(unitId, templateId, offerId, requestId)
        // Extras are put after the four ids, so an extra whose key is, for example, unit_id
        // replaces that id.
        extra?.forEach { (key, v) -> value.put(key, v) }
        send(event, value)
    }

    fun sendFailEvent(event: String, unitId: String, templateId: String, offerId: String, requestId: String,
                      reason: String?) {
        // A null reason is sent as an empty string, because JSONObject.put with a null value would
        // remove the key instead.
        send(event, unitValue(unitId, templateId, offerId, requestId).put("reason", reason ?: ""))
    }

    private fun unitValue(unitId: String, templateId: String, offerId: String, requestId: String): JSONObject {
        return JSONObject()
            .put("unit_id", unitId)
            .put("template_id", templateId)
            .put("offer_id", offerId)
            .put("request_id", requestId)
    }

    private fun send(event: String, value: JSONObject) {
        // The value object is nested as a string, for example
        // {"key":"e","value":"{\"unit_id\":\"u\",...}"}.
        val message = JSONArray().put(JSONObject().put("key", event).put("value", value.toString()))
        RequestClient.request(
            "https://sdk-stat.example/sdk_analytics",
            ParamsTool.structureAnalyticsParams(message.toString()),
            object : RCustomResponseListener<String>() {
                override fun onRequestSucceed(tag: Int, t: Response<String>?) {}

                override fun onRequestFailed(tag: Int, t: Response<String>?) {
                    RXLogUtil.e("event $event was not sent")
                }

                override fun onCodeError(tag: Int, t: Response<String>?) {
                    RXLogUtil.e("event $event was not sent, code $tag")
                }
            })
    }
}
