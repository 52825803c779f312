/*
 * Gives page script a getPerformance call that returns the two timestamps passed in at
 * construction.
 */
package com.alrebex.adlibrary.web.javascript

import android.webkit.JavascriptInterface

import com.alrebex.adlibrary.web.engine.SonicClientSession

import org.json.JSONObject

/**
 * 以 "sonic" 注入页面：页面可读取点击与开始加载的时间
 */
class SonicJavaScriptInterface(
    private val sessionClient: SonicClientSession,
    private val clickTime: Long,
    private val loadUrlTime: Long
) {

    @JavascriptInterface
    fun getPerformance(): String {
        // For example, clickTime 1000 and loadUrlTime 1200 give
        // {"clickTime":1000,"loadUrlTime":1200}.
        return JSONObject().put("clickTime", clickTime).put("loadUrlTime", loadUrlTime).toString()
    }
}
