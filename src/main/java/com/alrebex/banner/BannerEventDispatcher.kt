/*
 * Sends each banner step to one AdEventReporter, which names events rx_banner_<event>, and then to
 * the integrator's listener if one has been set. onRender only reports; every other step also
 * calls the listener. Show and click go through the reporter's show and click, so they also
 * request tracking links, and a click with jump true opens the offer.
 */
package com.alrebex.banner

import android.view.View

import com.alrebex.RXError
import com.alrebex.cache.database.entity.OfferBanner
import com.alrebex.out.RXAdInfo
import com.alrebex.out.banner.RXBannerEventListener
import com.alrebex.tools.eventagent.AdEventReporter

/**
 * 分发 banner 事件给接入方，并上报事件、请求跟踪链接、处理点击跳转
 */
internal class BannerEventDispatcher(requestId: String, templateId: String) {

    private val reporter = AdEventReporter("banner", requestId, templateId)
    /**
     * Stays null until setEventListener is called; events are reported either way, and only the
     * listener calls are skipped.
     */
    private var eventListener: RXBannerEventListener? = null

    fun setEventListener(listener: RXBannerEventListener) {
        eventListener = listener
    }

    fun onRender(offer: OfferBanner) {
        reporter.report("render", offer)
    }

    fun onRenderSuccess(offer: OfferBanner, view: View) {
        reporter.report("render_success", offer)
        eventListener?.onRenderSuccess(view)
    }

    fun onRenderFail(offer: OfferBanner, adInfo: RXAdInfo, error: RXError) {
        reporter.fail("render_failure", offer, error.msg)
        eventListener?.onRenderFail(adInfo, error)
    }

    fun onShow(offer: OfferBanner, adInfo: RXAdInfo) {
        reporter.show(offer)
        eventListener?.onAdShow(adInfo)
    }

    /** @param jump 是否打开 offer（广告内容自己打开链接时为 false） */
    fun onClick(offer: OfferBanner, adInfo: RXAdInfo, jump: Boolean = true) {
        reporter.click(offer, jump)
        eventListener?.onAdClick(adInfo)
    }

    fun onClose(offer: OfferBanner, adInfo: RXAdInfo, reason: String?) {
        reporter.report("close", offer)
        eventListener?.onAdClose(adInfo)
    }
}
