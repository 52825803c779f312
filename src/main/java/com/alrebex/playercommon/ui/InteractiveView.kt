/*
 * Shows the offer's end card at full size in a JavaScript-enabled WebView. Any navigation the page
 * attempts is cancelled and reported through the callback as an ad click.
 */
package com.alrebex.playercommon.ui

import android.annotation.SuppressLint
import android.app.Activity
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout

import com.alrebex.cache.database.entity.OfferVideo
import com.alrebex.playercommon.business.CommonVideoListener

/**
 * 非图片的结束卡片：在 WebView 中展示 offer 的 endcard（链接或 HTML），页面内的跳转即为点击
 */
@SuppressLint("ViewConstructor", "SetJavaScriptEnabled")
class InteractiveView(activity: Activity, private val offer: OfferVideo, private val callback: CommonVideoListener?) :
    FrameLayout(activity) {

    init {
        val webView = WebView(activity).apply {
            settings.javaScriptEnabled = true
            webViewClient = object : WebViewClient() {
                override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                    callback?.onAdClick(offer) {}
                    // Returning true keeps the WebView on the end card instead of following the
                    // link.
                    return true
                }
            }
        }
        // https also matches this prefix; anything else, including an empty end card, is loaded as
        // HTML.
        if (offer.endCard.startsWith("http")) {
            webView.loadUrl(offer.endCard)
        } else {
            webView.loadDataWithBaseURL(null, offer.endCard, "text/html", "utf-8", null)
        }
        addView(webView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
    }
}
