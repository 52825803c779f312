/*
 * Builds the key-value maps sent as request parameters. structureCommonParams produces a shared
 * device and app map, which the ad, analytics and unit builders take and then extend or overwrite.
 * structureGameParams builds a separate map with its own key set. Every call creates a fresh
 * HashMap and reads its values anew from DeviceUtil, AppUtil, NetworkTools and the RContext
 * singleton's context, so RContext must hold a context before any builder runs. The values have
 * mixed types, so callers receive MutableMap<String, Any>.
 */
package com.alrebex.tools

import android.os.Build

import com.alrebex.Const
import com.alrebex.RContext
import com.alrebex.RXSDK
import com.alrebex.rcommonlib.tools.NetworkTools
import com.alrebex.rcommonlib.utils.AppUtil
import com.alrebex.rcommonlib.utils.DeviceUtil

object ParamsTool {

    /**
     * 获取广告url拼接参数
     */
    fun structureAdRequestParam(type: Int, unitId: String, bidFloor: Double): MutableMap<String, Any> {
        // Starts from the common map, so the three keys below are added, and bid_floor replaces
        // the default 0 set there; for example, bidFloor 0.5 overwrites 0.
        val params = structureCommonParams()
        params["ad_type"] = type
        params["unit_id"] = unitId
        params["bid_floor"] = bidFloor
        return params
    }

    fun structureAnalyticsParams(message: String): MutableMap<String, Any> {
        val params = structureCommonParams()
        params["message"] = message
        // Analytics carries no unit, yet the key is still sent, as an empty string.
        params["unit_id"] = ""
        return params
    }

    /**
     * 这个是公共参数，各个广告类型需要单独添加
     */
    fun structureCommonParams(): MutableMap<String, Any> {
        // A new map per call, so a caller can mutate the result without affecting later builds.
        val params = hashMapOf<String, Any>()

        params["system"] = 1
        params["os_v"] = DeviceUtil.getBuildVersion()
        params["app_pname"] = AppUtil.getPackageName(RContext.getInstance().context)
        params["app_vn"] = DeviceUtil.getVersionName(RContext.getInstance().context)
        params["app_vc"] = DeviceUtil.getVersionCode(RContext.getInstance().context)
        params["direction"] = DeviceUtil.getScreenOrientation(RContext.getInstance().context)
        params["brand"] = DeviceUtil.getPhoneBrand()
        params["model"] = DeviceUtil.getPhoneModel()
        params["adid"] = DeviceUtil.getGaid(RContext.getInstance().context)
        params["mnc"] = DeviceUtil.getMnc(RContext.getInstance().context)
        params["mcc"] = DeviceUtil.getMcc(RContext.getInstance().context)
        params["network"] = NetworkTools.getNetType(RContext.getInstance().context)
        params["language"] = DeviceUtil.getLanguage()
        params["timezone"] = DeviceUtil.getTimezone()
        params["ua"] = Const.WebKitConfig.userAgent
        // sdkversion is a fixed literal both here and in structureGameParams, so the two must be
        // changed together.
        params["sdkversion"] = 2104
        params["screen_size"] = DeviceUtil.getScreenSize(RContext.getInstance().context)
        params["ma"] = DeviceUtil.getDeviceId(RContext.getInstance().context)
        params["mb"] = DeviceUtil.getMacAddress(RContext.getInstance().context)
        params["mc"] = DeviceUtil.getAndroidId(RContext.getInstance().context)
        params["app_bundle_name"] = AppUtil.getAppName(RContext.getInstance().context)
        params["device_vendor"] = Build.MANUFACTURER
        // ifa is always empty, and bid_floor stays 0 unless structureAdRequestParam overwrites it.
        params["ifa"] = ""
        params["bid_floor"] = 0
        // RXSDK.appID is read at call time, so the map holds whatever value was set before this
        // call.
        params["appid"] = RXSDK.appID

        return params
    }


    fun structureGameParams(): MutableMap<String, Any> {
        // Built on its own rather than from structureCommonParams. Several of the same values sit
        // under different keys here: getGaid as gid, getDeviceId as im, getMacAddress as ma and
        // getAndroidId as aid. Note that ma holds getDeviceId in the common map but getMacAddress
        // here. direction, app_bundle_name, device_vendor, ifa and bid_floor are absent.
        val params = hashMapOf<String, Any>()
        params["sdkversion"] = 2104
        params["system"] = 1
        params["os_v"] = DeviceUtil.getBuildVersion()
        params["app_pname"] = AppUtil.getPackageName(RContext.getInstance().context)
        params["app_vn"] = DeviceUtil.getVersionName(RContext.getInstance().context)
        params["app_vc"] = DeviceUtil.getVersionCode(RContext.getInstance().context)
        params["brand"] = DeviceUtil.getPhoneBrand()
        params["model"] = DeviceUtil.getPhoneModel()
        params["mnc"] = DeviceUtil.getMnc(RContext.getInstance().context)
        params["mcc"] = DeviceUtil.getMcc(RContext.getInstance().context)
        params["gid"] = DeviceUtil.getGaid(RContext.getInstance().context)
        params["network"] = NetworkTools.getNetType(RContext.getInstance().context)
        params["language"] = DeviceUtil.getLanguage()
        params["ua"] = Const.WebKitConfig.userAgent
        params["timezone"] = DeviceUtil.getTimezone()
        params["screen_size"] = DeviceUtil.getScreenSize(RContext.getInstance().context)
        params["im"] = DeviceUtil.getDeviceId(RContext.getInstance().context)
        params["ma"] = DeviceUtil.getMacAddress(RContext.getInstance().context)
        params["aid"] = DeviceUtil.getAndroidId(RContext.getInstance().context)
        params["appid"] = RXSDK.appID

        return params
    }

    fun structureUnitParams(unitId: String): MutableMap<String, Any> {
        // The common map plus unit_id; bid_floor keeps its default 0.
        val params = structureCommonParams()
        params["unit_id"] = unitId
        return params
    }

}
