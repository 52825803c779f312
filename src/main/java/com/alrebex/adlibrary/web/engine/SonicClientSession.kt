/*
 * Receives load requests from a Sonic session and forwards them to the WebView set by bindWebView.
 * Until a view is bound, both kinds of load are dropped.
 */
package com.alrebex.adlibrary.web.engine

import android.os.Bundle
import android.webkit.WebView

import com.alrebex.rcommonlib.sonic.sdk.SonicSessionClient

/**
 * Sonic 会话的客户端：把会话给出的页面加载到绑定的 WebView
 */
class SonicClientSession : SonicSessionClient() {

    private var webView: WebView? = null

    fun bindWebView(webView: WebView) {
        this.webView = webView
    }

    override fun loadUrl(url: String, extraData: Bundle?) {
        // extraData is ignored; only the url reaches the WebView.
        webView?.loadUrl(url)
    }

    override fun loadDataWithBaseUrl(baseUrl: String, data: String, mimeType: String, encoding: String, historyUrl: String?) {
        webView?.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl)
    }
}
