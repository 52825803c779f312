/*
 * Callbacks that RBaseWebView forwards from its WebViewClient. Every method has a default body, so
 * implementers override only the events they care about.
 */
package com.alrebex.adlibrary.web.listener

import android.graphics.Bitmap
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView

/**
 * RBaseWebView 的 WebViewClient 事件，实现方只需覆写关心的事件
 */
interface WebViewClientListener {

    fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {}

    fun onPageCommitVisible(view: WebView?, url: String?) {}

    fun onPageFinished(view: WebView?, url: String?) {}

    fun onLoadResource(view: WebView?, url: String?) {}

    /**
     * The default null lets the WebView fetch the request itself.
     */
    fun shouldInterceptRequest(view: WebView?, request: WebResourceRequest?): WebResourceResponse? = null

    /**
     * The default forwards to onReceiveError, so an implementer may override either name.
     * Overriding this one replaces the forwarding.
     */
    fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
        onReceiveError(view, request, error)
    }

    fun onReceiveError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {}

    /**
     * Same forwarding as for onReceivedError, here to onReceiveHttpError.
     */
    fun onReceivedHttpError(view: WebView?, request: WebResourceRequest?, errorResponse: WebResourceResponse?) {
        onReceiveHttpError(view, request, errorResponse)
    }

    fun onReceiveHttpError(view: WebView?, request: WebResourceRequest?, errorResponse: WebResourceResponse?) {}
}
