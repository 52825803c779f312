/*
 * Receives the progress and console events from RBaseWebView's WebChromeClient; a view holds at
 * most one such listener.
 */
package com.alrebex.adlibrary.web.listener

import android.webkit.ConsoleMessage
import android.webkit.WebView

/**
 * RBaseWebView 的 WebChromeClient 事件
 */
interface WebChromeListener {

    fun onProgressChanged(webView: WebView, newProgress: Int)

    fun onConsoleMessage(consoleMessage: ConsoleMessage)
}
