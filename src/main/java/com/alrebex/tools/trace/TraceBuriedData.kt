/*
 * Rebuilds the common parameter map from a crash report rather than from live device calls, so a
 * report can be posted with the same keys that ParamsTool uses. Most values come from
 * CrashReportData fields. The SDK version and app ID come from the report's custom data JSON,
 * under the two key constants. mnc, mcc, ma, mb, mc and ifa are always sent as empty strings.
 */
package com.alrebex.tools.trace

import android.content.Context
import android.os.Build

import com.alrebex.trace.ReportField
import com.alrebex.trace.data.CrashReportData

import org.json.JSONException
import org.json.JSONObject

object TraceBuriedData {
    /**
     * Keys that getCustomDataValue looks up inside the report's CUSTOM_DATA JSON.
     */
    const val RXSDK_APPID = "RXSDK_APPID"
    const val RXSDK_VERSION = "RXSDK_VERSION"

    fun structureAnalyticsParams(context: Context,
                                 crashReportData: CrashReportData, message: String): MutableMap<String, Any> {
        val params = structureCommonParams(context, crashReportData)
        params["message"] = message
        params["unit_id"] = ""
        return params
    }

    fun structureCommonParams(context: Context,
                              crashReportData: CrashReportData): MutableMap<String, Any> {
        val params = hashMapOf<String, Any>()

        // Unlike ParamsTool, system and sdkversion are strings here, and there is no bid_floor
        // key.
        params["system"] = "1"
        params["os_v"] = Build.VERSION.RELEASE
        params["app_pname"] = context.packageName
        params["app_vn"] = crashReportData.getString(ReportField.APP_VERSION_NAME)
        params["app_vc"] = crashReportData.getString(ReportField.APP_VERSION_CODE)
        params["direction"] = crashReportData.getString(ReportField.DIRECTION)
        params["brand"] = crashReportData.getString(ReportField.BRAND)
        params["model"] = crashReportData.getString(ReportField.PHONE_MODEL)
        params["adid"] = crashReportData.getString(ReportField.USER_ID)
        params["mnc"] = ""
        params["mcc"] = ""
        params["network"] = crashReportData.getString(ReportField.NETWORK)
        params["language"] = crashReportData.getString(ReportField.LANGUAGE)
        params["timezone"] = crashReportData.getString(ReportField.TIMEZONE)
        params["ua"] = crashReportData.getString(ReportField.USER_AGENT)
        params["sdkversion"] = getCustomDataValue(RXSDK_VERSION, crashReportData)
        params["screen_size"] = crashReportData.getString(ReportField.DISPLAY)
        params["ma"] = ""
        params["mb"] = ""
        params["mc"] = ""
        params["app_bundle_name"] = crashReportData.getString(ReportField.APP_NAME)
        params["device_vendor"] = Build.MANUFACTURER
        params["ifa"] = ""
        params["appid"] = getCustomDataValue(RXSDK_APPID, crashReportData)

        return params
    }

    /**
     * Parses the CUSTOM_DATA entry as a JSON object and returns the value under key. optString
     * yields an empty string for a missing key. A value that fails to parse is caught and also
     * gives an empty string, so no JSONException leaves this method.
     */
    private fun getCustomDataValue(key: String, crashReportData: CrashReportData): String {
        return try {
            val customDataJson =
                JSONObject(crashReportData[ReportField.CUSTOM_DATA.toString()].toString())
            customDataJson.optString(key)
        } catch (e: JSONException) {
            ""
        }
    }
}
