/*
 * Wraps one OfferNativeIcon for a game that draws the icon itself. The first getIconResource call
 * counts as the impression. click first reports, then builds one of two intents. An
 * RXBrowserActivity intent comes after a PageListener and a session id are stored in
 * InteractiveAdCache. Otherwise it is a plain ACTION_VIEW intent for the click URL. PageListener
 * turns the browser page's callbacks into events and listener calls, and its three failure
 * callbacks share one path.
 */
package com.alrebex.nativeicon

import android.content.Intent
import android.net.Uri

import com.alrebex.RContext
import com.alrebex.RXError
import com.alrebex.cache.database.entity.OfferNativeIcon
import com.alrebex.core.interactivead.InteractiveAdCache
import com.alrebex.core.interactivead.activity.RXBrowserActivity
import com.alrebex.core.interactivead.listener.WebBrowserListener
import com.alrebex.out.RXAdInfo
import com.alrebex.out.nativeicon.RXNativeIconAd
import com.alrebex.out.nativeicon.RXNativeIconEventListener
import com.alrebex.tools.eventagent.REvent
import com.alrebex.utils.TrackUtil

import java.lang.ref.WeakReference
import java.util.UUID

/**
 * 原生图标：游戏取得图标图片自行展示；点击时互动广告（open_type 3）在 RXBrowserActivity 中打开，其他在外部打开
 */
internal class NativeIconAd(private val offer: OfferNativeIcon) : RXNativeIconAd {

    private val adInfo = RXAdInfo(offer.unitId)
    private var eventListener: RXNativeIconEventListener? = null
    /**
     * Set by the first getIconResource call; later calls skip the impression URLs and the show
     * event.
     */
    private var impressionTracked = false

    /** 图标图片的链接；游戏取用即展示，此时请求展示跟踪链接 */
    override fun getIconResource(): String {
        if (!impressionTracked) {
            impressionTracked = true
            TrackUtil.trackUrls(offer.impressionUrlList)
            report("rx_native_icon_show")
        }
        // Prefers the dedicated icon image; an empty nativeIconImg falls back to the offer's
        // general icon.
        return offer.nativeIconImg.ifEmpty { offer.icon }
    }

    override fun setRXNativeIconListener(pRXNativeIconEventListener: RXNativeIconEventListener) {
        eventListener = pRXNativeIconEventListener
    }

    override fun click() {
        report("rx_native_icon_click")
        // Falls back to RContext's context when it has no activity; the intent is started from
        // whichever one is found.
        val from = RContext.getInstance().activity
        val context = from ?: RContext.getInstance().context
        val intent = if (offer.openType == OPEN_TYPE_INTERACTIVE) {
            // A new key for each click, passed as the UNIQUELY_ID extra, under which this click's
            // PageListener is stored.
            val uniquelyId = UUID.randomUUID().toString()
            InteractiveAdCache.interactiveAdStore[uniquelyId] = PageListener()
            InteractiveAdCache.sessionIdStore[offer.unitId] = UUID.randomUUID().toString()
            // Held weakly so the cache does not keep the activity alive; it holds null when
            // RContext had no activity.
            InteractiveAdCache.currentActivityHolder = WeakReference(from)
            Intent(context, RXBrowserActivity::class.java)
                .putExtra(RXBrowserActivity.PARAM_URL, offer.clickUrl)
                .putExtra(RXBrowserActivity.UNIT_ID, offer.unitId)
                .putExtra(RXBrowserActivity.UNIQUELY_ID, uniquelyId)
        } else {
            Intent(Intent.ACTION_VIEW, Uri.parse(offer.clickUrl))
        }
        // Starting an activity from a non-activity context requires FLAG_ACTIVITY_NEW_TASK.
        if (from == null) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        try {
            context.startActivity(intent)
        } catch (e: Exception) {
            // A failed start, such as no app for the URL, reaches the listener as a show failure
            // with the render code; the click event already sent stays.
            eventListener?.onAdShowFailure(adInfo, RXError(RXError.ERROR_CODE_AD_RENDER, e.toString()))
        }
    }

    private fun report(event: String, extra: Map<String, Any>? = null) {
        REvent.sendUnitEvent(event, offer.unitId, "", offer.offerId, "", extra)
    }

    /** 互动广告页的事件转给接入方 */
    private inner class PageListener : WebBrowserListener {
        /**
         * Makes the show event and onAdShowSuccess fire at most once for each click, since each
         * click creates a new PageListener.
         */
        private var shown = false

        /**
         * Shared by the three failure callbacks: it sends one failure event and calls
         * onAdShowFailure with the render error code.
         */
        private fun showFailed(reason: String) {
            REvent.sendFailEvent("rx_native_icon_interactive_failure", offer.unitId, "", offer.offerId, "", reason)
            eventListener?.onAdShowFailure(adInfo, RXError(RXError.ERROR_CODE_AD_RENDER, reason))
        }

        override fun onInteractiveShowSuccess() {
            if (shown) return
            shown = true
            report("rx_native_icon_interactive_show")
            eventListener?.onAdShowSuccess(adInfo)
        }

        override fun onInteractiveShowFailed(error: String) = showFailed(error)

        override fun onH5PageLoadFailed(error: String) = showFailed(error)

        /**
         * Code and description become one reason: code 404 with desc "Not Found" gives "404 Not
         * Found".
         */
        override fun onWebViewLoadedFailure(url: String, code: Int, desc: String) = showFailed("$code $desc")

        override fun onRewarded() {
            report("rx_native_icon_rewarded")
            eventListener?.onRewarded(adInfo)
        }

        override fun onAdClosed() {
            report("rx_native_icon_close")
            eventListener?.onClosed(adInfo)
        }

        override fun onClickInteractive() = report("rx_native_icon_interactive_click")

        override fun onAdSelected(pageindexid: String, packagename: String, jumpurl: String, jumptyp: Int) {
            report("rx_native_icon_ad_selected", mapOf("page_index" to pageindexid, "jump_url" to jumpurl))
        }

        override fun onJump2OutSideBrowser(pageindexid: String, packagename: String, jumpurl: String, jumptyp: Int) {
            report("rx_native_icon_jump", mapOf("jump_url" to jumpurl))
        }

        override fun onAdSelectShowSuccess(showMode: Int) {}

        override fun onProgress(progress: Int) {}

        override fun onH5PageLoadStart() {}

        override fun onH5PageLoadSuccess() {}

        override fun onWebViewStart() {}

        override fun onWebViewLoadedSuccess(url: String) {}
    }

    companion object {
        /** 跳转方式：在应用内的互动广告页打开 */
        const val OPEN_TYPE_INTERACTIVE = 3
    }
}
