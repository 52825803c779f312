/*
 * Adds per-unit configuration to the shared status tracking. A unit's setting is read once from
 * storage, falling back to a default chosen by ad type. Its template is fetched again from a
 * remote endpoint when the stored copy is over an hour old. A successful response is parsed and
 * passed to TemplateRepository.onChange, and every failure path is dropped without effect.
 */
package com.alrebex.core

import com.alrebex.cache.database.entity.Template
import com.alrebex.cache.database.repository.SettingRepository
import com.alrebex.cache.database.repository.TemplateRepository
import com.alrebex.http.RequestClient
import com.alrebex.rcommonlib.nohttp.listener.RCustomResponseListener
import com.alrebex.rcommonlib.nohttp.rest.Response
import com.alrebex.rcommonlib.utils.RXLogUtil
import com.alrebex.tools.ParamsTool
import org.json.JSONObject

abstract class AdStrategyController(private val strategyUnitId: String) :
    AdStatusController(strategyUnitId) {

    /**
     * Numeric ad type code; when the unit has no setting of its own, this selects which default
     * setting is used.
     */
    abstract fun getAdType(): Int

    /**
     * Reads the repository again on every access, so loadTemplate always compares against the
     * latest stored templateTime.
     */
    protected val template: Template
        get() = TemplateRepository.getTemplateByUnitId(strategyUnitId)

    /**
     * Computed on the first getUnitSetting call and then kept for this instance. Kotlin's lazy
     * does not keep a thrown exception, so an unknown ad type such as 7 throws
     * IllegalArgumentException again on every call.
     */
    private val unitSettingLazy = lazy {
        var setting = SettingRepository.getSettingByUnitId(strategyUnitId)
        if (setting == null) {
            // no setting for this unit, fall back to the default of its ad type
            setting = when (getAdType()) {
                3 -> SettingRepository.getSettingByDefaultSplash()
                2 -> SettingRepository.getSettingByDefaultBanner()
                287 -> SettingRepository.getSettingByDefaultInterstitial()
                94 -> SettingRepository.getSettingByDefaultRewardVideo()
                42 -> SettingRepository.getSettingByDefaultNative()
                4 -> SettingRepository.getSettingByDefaultNativeIcon()
                5 -> SettingRepository.getSettingByDefaultFlowIcon()
                else -> throw IllegalArgumentException(
                    "Undefined ad type when get unit setting." +
                            "The unitId is $strategyUnitId and adType is ${getAdType()}"
                )
            }
        }
        setting
    }

    protected fun getUnitSetting() = unitSettingLazy.value

    protected fun loadTemplate() {
        try {
            val requestTime = template.templateTime + 1000 * 60 * 60 // 1 h对比一次
            // Example: a templateTime of 1,000,000 ms gives 4,600,000, so a request fires only
            // once the clock passes that value. Exceptions from the template lookup or from
            // issuing the request are logged instead of propagated.
            if (System.currentTimeMillis() - requestTime > 0) {
                requestTemplate()
            }
        } catch (e: Exception) {
            RXLogUtil.e("An error occurred while requesting the template, error: ${e.message}")
        }
    }

    @Throws(Exception::class)
    private fun requestTemplate() {
        RequestClient.request(
            "https://settings.adsdk.example/ad/v1",
            ParamsTool.structureUnitParams(strategyUnitId),
            object : RCustomResponseListener<String>() {
                override fun onRequestSucceed(tag: Int, t: Response<String>?) {
                    if (t != null) {
                        val jsonBody = t.get()
                        try {
                            val jsonObjectResponse = JSONObject(jsonBody)
                            // A missing status defaults to 2, so only an explicit status of 1
                            // leads to parsing.
                            val status = jsonObjectResponse.optInt("status", 2)
                            if (status == 1) {
                                val jsonDataObject =
                                    jsonObjectResponse.optJSONObject("data")
                                // A null parse result leaves the stored template unchanged.
                                TemplateParser().parse(strategyUnitId, jsonDataObject)?.apply {
                                    TemplateRepository.onChange(this)
                                }
                            }
                        } catch (e: Exception) {
                        }
                    }
                }

                // Failures and error codes change nothing, so the stored templateTime stays old
                // and the next loadTemplate call requests the template again.
                override fun onRequestFailed(tag: Int, t: Response<String>?) {
                }

                override fun onCodeError(tag: Int, t: Response<String>?) {
                }
            }
        )
    }

}
