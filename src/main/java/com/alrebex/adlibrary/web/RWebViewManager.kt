/*
 * Creates RSonicWebView instances ready to show a preloaded url and tears them down again.
 */
package com.alrebex.adlibrary.web

import com.alrebex.RContext
import com.alrebex.adlibrary.web.webview.RBaseWebView
import com.alrebex.adlibrary.web.webview.sonic.RSonicWebView

/**
 * 创建与回收广告网页视图
 */
object RWebViewManager {

    /** 在当前页面创建网页视图并预加载 url */
    fun getWebView(url: String): RBaseWebView {
        // Prefers the current activity as context and falls back to the application context when
        // none is held.
        val context = RContext.getInstance().activity ?: RContext.getInstance().context
        // Setup runs in this order: session config, then WebView setup, then preloading.
        return RSonicWebView(context).apply {
            initSessionConfig()
            configureWebView()
            preloadUrl(url)
        }
    }

    fun clear(webView: RBaseWebView?) {
        // A null view is ignored; otherwise the view is detached from its parent before its
        // session is released.
        webView ?: return
        (webView.parent as? android.view.ViewGroup)?.removeView(webView)
        webView.releaseSession()
    }
}
