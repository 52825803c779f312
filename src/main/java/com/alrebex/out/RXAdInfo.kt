/*
 * Identifies an ad placement by its unit ID in place of the raw ID, carries a mutable bid price,
 * and serializes the unit ID to JSON.
 */
package com.alrebex.out

import com.alrebex.Const
import org.json.JSONException
import org.json.JSONObject

/**
 * @Description 用于客户用户标识广告位，通过替代 unitId
 */
data class RXAdInfo(val unitId: String) {

    /** 竞价价格 */
    var price: Double = 0.0

    /**
     * Only unit_id is written, never price. If put throws, the trace is printed only with online
     * debugging on, and "{}" is returned.
     */
    fun getAdInfoString(): String {
        val jsonObject = JSONObject()
        try {
            jsonObject.put("unit_id", unitId)
        } catch (e: JSONException) {
            if(Const.LOG_CONFIG.onlineDebug) {
                e.printStackTrace()
            }
        }
        return jsonObject.toString()
    }
}
