/*
 * Describes what a click needs to open an ad: jump type and URL, background WebView flag, and
 * identifiers.
 */
package com.alrebex.bean

/**
 * 点击跳转所需的广告信息
 */
abstract class SuperAd {

    /** 是否先在后台 WebView 中解析跳转链接 */
    abstract fun isWebviewSpider(): Boolean

    /** 跳转方式，见 ClickHelper */
    abstract fun getClickJumpType(): Int

    abstract fun getClickJumpUrl(): String

    abstract fun getOfferId(): String

    abstract fun getPackageName(): String

    abstract fun getUniqueId(): String
}
