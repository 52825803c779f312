/*
 * Entry point of the SDK. init checks the app id, records trace data and posts one request; the
 * response stores each ad unit's settings and then reports success or failure to the caller's
 * listener. Two volatile flags gate the flow: initializing refuses a second init while a request
 * is pending, and initialized, once true, stays true. LoaderRouter checks initialized before
 * handing each ad load to a loader class looked up by name at runtime. RXUid supplies a
 * per-install identifier kept in shared preferences.
 */
package com.alrebex

import android.app.Application
import android.content.Context

import com.alrebex.cache.database.entity.Setting
import com.alrebex.cache.database.repository.SettingRepository
import com.alrebex.http.RequestClient
import com.alrebex.out.RXAdInfo
import com.alrebex.out.RXSdkAd
import com.alrebex.rcommonlib.nohttp.listener.RCustomResponseListener
import com.alrebex.rcommonlib.nohttp.rest.Response
import com.alrebex.tools.ParamsTool
import com.alrebex.tools.trace.TraceBuriedData
import com.alrebex.tools.trace.TraceTool

import org.json.JSONException
import org.json.JSONObject

import java.util.UUID

object RXSDK {

    interface RXSDKInitListener {
        fun onSDKInitSuccess()

        fun onSDKInitFailure(error: RXError)
    }

    /**
     * Set by init before the request goes out, so it keeps the new id even when that init later
     * fails.
     */
    var appID: String = ""
        private set

    /** 本机的 SDK 用户标识，首次使用时生成并保存 */
    val RXUid: String by lazy {
        // Lazy, so the first read needs RContext.init to have run. The first read on a fresh
        // install creates a UUID and saves it with apply; every later read, including after a
        // restart, returns the saved value.
        val sp = RContext.getInstance().context.getSharedPreferences("rx_sdk", Context.MODE_PRIVATE)
        sp.getString("rx_uid", null) ?: UUID.randomUUID().toString().also {
            sp.edit().putString("rx_uid", it).apply()
        }
    }

    /**
     * Only finishInit writes this, and never back to false once a successful init has set it.
     */
    @Volatile
    private var initialized = false

    @Volatile
    private var initializing = false

    fun isInitialized(): Boolean = initialized

    /**
     * An empty app id fails at once and leaves appID and both flags untouched.
     */
    fun init(appId: String, listener: RXSDKInitListener) {
        if (appId.isEmpty()) {
            listener.onSDKInitFailure(RXError.EMPTY_APP_ID)
            return
        }
        // A call made while a request is pending is refused rather than queued; the pending
        // request still reports to the first caller's listener.
        if (initializing) {
            listener.onSDKInitFailure(RXError.INITIALIZING)
            return
        }
        initializing = true
        appID = appId
        // The cast needs the stored context to be an Application, which RContext.init guarantees
        // by storing the application itself.
        TraceTool.init(RContext.getInstance().context as Application)
        TraceTool.setCustomData(TraceBuriedData.RXSDK_APPID, appId)
        TraceTool.setCustomData(TraceBuriedData.RXSDK_VERSION, SDK_VERSION)
        RequestClient.request(
            "https://settings.adsdk.example/init/v1",
            ParamsTool.structureCommonParams(),
            object : RCustomResponseListener<String>() {
                override fun onRequestSucceed(tag: Int, t: Response<String>?) {
                    // A null response becomes an empty string, which JSONObject rejects with
                    // JSONException. So it maps to BAD_INIT_RESPONSE like a malformed body or a
                    // settings entry lacking a required field.
                    val error = try {
                        storeSettings(JSONObject(t?.get() ?: ""))
                    } catch (e: JSONException) {
                        RXError.BAD_INIT_RESPONSE
                    }
                    finishInit(listener, error)
                }

                // Request failure and code error both end init with SERVE_ERROR.
                override fun onRequestFailed(tag: Int, t: Response<String>?) {
                    finishInit(listener, RXError.SERVE_ERROR)
                }

                override fun onCodeError(tag: Int, t: Response<String>?) {
                    finishInit(listener, RXError.SERVE_ERROR)
                }
            })
    }

    /**
     * 保存初始化下发的广告位设置（含各广告类型的默认设置）
     * @return 失败时的错误，成功为 null
     */
    @Throws(JSONException::class)
    private fun storeSettings(body: JSONObject): RXError? {
        // Status 1 stores the settings and returns null, 1006 maps to APP_ID_NOT_MATCH, and any
        // other status maps to SERVE_ERROR.
        when (body.getInt("status")) {
            1 -> {
                val settings = body.getJSONObject("data").getJSONArray("settings")
                // Entries are saved one by one, so when a later entry throws, the earlier ones are
                // already stored.
                for (i in 0 until settings.length()) {
                    val json = settings.getJSONObject(i)
                    // Each optional field starts at the new Setting's default and keeps it when
                    // the key is absent, while unit_id is required. For example,
                    // {"unit_id":"u1","reshow_time":30} stores u1 with reShowTime 30 and every
                    // other field at its default.
                    SettingRepository.updateOrAddSetting(Setting().apply {
                        unitId = json.getString("unit_id")
                        closeButtonDelayTime = json.optInt("close_button_delay_time", closeButtonDelayTime)
                        closeButtonPos = json.optInt("close_button_pos", closeButtonPos)
                        adCacheTime = json.optLong("ad_cache_time", adCacheTime)
                        positionX = json.optInt("position_x", positionX)
                        positionY = json.optInt("position_y", positionY)
                        dragEnable = json.optInt("drag_enable", dragEnable)
                        halfHidden = json.optInt("half_hidden", halfHidden)
                        reShowTime = json.optInt("reshow_time", reShowTime)
                    })
                }
                return null
            }
            1006 -> return RXError.APP_ID_NOT_MATCH
            else -> return RXError.SERVE_ERROR
        }
    }

    private fun finishInit(listener: RXSDKInitListener, error: RXError?) {
        // The OR keeps an earlier success. For example, a first init that succeeds sets true, and
        // a second init that gets SERVE_ERROR leaves it true while still reporting the failure.
        initialized = initialized || error == null
        // Cleared before the listener runs, so the listener itself may call init again.
        initializing = false
        if (error == null) {
            listener.onSDKInitSuccess()
        } else {
            listener.onSDKInitFailure(error)
        }
    }

    /**
     * Each call returns a new stateless router; all checks happen per load call.
     */
    fun createRXSdkAd(): RXSdkAd = LoaderRouter()

    private const val SDK_VERSION = "2104"

    /**
     * 将各类型广告的加载交给其模块的 loader（按类名查找），模块缺失时回调 AD_MISSING_AD_LIBRARY
     */
    private class LoaderRouter : RXSdkAd {

        /**
         * Reports through fail and returns null when the SDK is not initialized or the unit id is
         * empty, checked in that order, or when the named class is not present in the app.
         * Otherwise it returns a new instance of that class made with its no-argument constructor,
         * and the caller repeats the same load call on it.
         */
        private fun loader(className: String, unitId: String, fail: (RXError) -> Unit): RXSdkAd? {
            val error = when {
                !initialized -> RXError.NOT_INITIALIZED
                unitId.isEmpty() -> RXError.EMPTY_UNIT_ID
                else -> null
            }
            if (error != null) {
                fail(error)
                return null
            }
            return try {
                Class.forName(className).newInstance() as RXSdkAd
            } catch (e: ClassNotFoundException) {
                fail(RXError.AD_MISSING_AD_LIBRARY)
                null
            }
        }

        /**
         * The failure lambda wraps the error with an RXAdInfo for the unit; on success the
         * caller's own listener is passed to the loaded instance, which reports the result.
         */
        override fun loadBanner(context: Context, unitId: String, bidFloor: Double, adListener: RXSdkAd.RXBannerAdListener) {
            loader("com.alrebex.banner.SdkBannerLoader", unitId) { adListener.failure(RXAdInfo(unitId), it) }
                ?.loadBanner(context, unitId, bidFloor, adListener)
        }

        /**
         * Overloads without a bid floor forward with 0.0.
         */
        override fun loadBanner(context: Context, unitId: String, adListener: RXSdkAd.RXBannerAdListener) {
            loadBanner(context, unitId, 0.0, adListener)
        }

        override fun loadInterstitial(unitId: String, bidFloor: Double, adListener: RXSdkAd.RXInterstitialAdListener) {
            loader("com.alrebex.interstitial.SdkInterstitialLoader", unitId) { adListener.failure(RXAdInfo(unitId), it) }
                ?.loadInterstitial(unitId, bidFloor, adListener)
        }

        override fun loadInterstitial(unitId: String, adListener: RXSdkAd.RXInterstitialAdListener) {
            loadInterstitial(unitId, 0.0, adListener)
        }

        override fun loadNative(context: Context, unitId: String, requestNum: Int, bidFloor: Double, adListener: RXSdkAd.RXNativeAdListener) {
            // The native failure callback takes a list of errors, so the single error is wrapped
            // in a one-item list.
            loader("com.alrebex.nativead.SdkNativeLoader", unitId) { adListener.failure(RXAdInfo(unitId), mutableListOf(it)) }
                ?.loadNative(context, unitId, requestNum, bidFloor, adListener)
        }

        override fun loadNative(context: Context, unitId: String, requestNum: Int, adListener: RXSdkAd.RXNativeAdListener) {
            loadNative(context, unitId, requestNum, 0.0, adListener)
        }

        override fun loadRewardVideo(unitId: String, bidFloor: Double, adListener: RXSdkAd.RXRewardVideoAdListener) {
            loader("com.alrebex.reward.SdkRewardVideoLoader", unitId) { adListener.failure(RXAdInfo(unitId), it) }
                ?.loadRewardVideo(unitId, bidFloor, adListener)
        }

        override fun loadRewardVideo(unitId: String, adListener: RXSdkAd.RXRewardVideoAdListener) {
            loadRewardVideo(unitId, 0.0, adListener)
        }

        override fun loadNativeIcon(unitId: String, adListener: RXSdkAd.RXNativeIconAdListener) {
            loader("com.alrebex.nativeicon.SdkNativeIconLoader", unitId) { adListener.failure(RXAdInfo(unitId), it) }
                ?.loadNativeIcon(unitId, adListener)
        }

        /**
         * Like loadNativeIcon, this type has no bid floor variant.
         */
        override fun loadFlowIcon(unitId: String, adListener: RXSdkAd.RXFlowIconAdListener) {
            loader("com.alrebex.flowicon.SdkFlowIconLoader", unitId) { adListener.failure(RXAdInfo(unitId), it) }
                ?.loadFlowIcon(unitId, adListener)
        }

        /**
         * The timeout is passed through unchanged to the splash loader.
         */
        override fun loadSplash(unitId: String, timeout: Int, bidFloor: Double, adListener: RXSdkAd.RXSplashAdListener) {
            loader("com.alrebex.splash.SdkSplashLoader", unitId) { adListener.failure(RXAdInfo(unitId), it) }
                ?.loadSplash(unitId, timeout, bidFloor, adListener)
        }

        override fun loadSplash(unitId: String, timeout: Int, adListener: RXSdkAd.RXSplashAdListener) {
            loadSplash(unitId, timeout, 0.0, adListener)
        }
    }
}
