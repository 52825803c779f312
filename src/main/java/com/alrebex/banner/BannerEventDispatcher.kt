package com.alrebex.banner

import android.view.View

import com.alrebex.RContext
import com.alrebex.RXError
import com.alrebex.cache.database.entity.OfferBanner
import com.alrebex.click.ClickHelper
import com.alrebex.click.bean.ClickableBeanInfo
import com.alrebex.click.listener.OnClickJumpListener
import com.alrebex.out.RXAdInfo
import com.alrebex.out.banner.RXBannerEventListener
import com.alrebex.tools.eventagent.REvent
import com.alrebex.utils.TrackUtil

import org.json.JSONArray

/**
 * 分发 banner 事件给接入方，并上报事件、请求跟踪链接、处理点击跳转
 */
internal class BannerEventDispatcher(private val requestId: String, private val templateId: String) {

    private var eventListener: RXBannerEventListener? = null
    private var noticeTracked = false

    fun setEventListener(listener: RXBannerEventListener) {
        eventListener = listener
    }

    fun onRender(offer: OfferBanner) {
        report("rx_banner_render", offer)
    }

    fun onRenderSuccess(offer: OfferBanner, view: View) {
        report("rx_banner_render_success", offer)
        eventListener?.onRenderSuccess(view)
    }

    fun onRenderFail(offer: OfferBanner, adInfo: RXAdInfo, error: RXError) {
        REvent.sendFailEvent("rx_banner_render_failure", offer.unitId, templateId, offer.offerId, requestId, error.msg)
        eventListener?.onRenderFail(adInfo, error)
    }

    fun onShow(offer: OfferBanner, adInfo: RXAdInfo) {
        track(offer.impressionUrl)
        report("rx_banner_showsuccess", offer)
        eventListener?.onAdShow(adInfo)
    }

    fun onClick(offer: OfferBanner, adInfo: RXAdInfo) {
        ClickHelper(RContext.getInstance().context, offer.unitId).clickAndJump2Target(offer, object : OnClickJumpListener {
            override fun onStart(pClickableBeanInterface: ClickableBeanInfo) {}

            override fun onClickJumpSuccess(pClickableBeanInterface: ClickableBeanInfo, jumpResult: ClickableBeanInfo.JumpResult?) {}

            override fun onClickJumpFailure(pClickableBeanInterface: ClickableBeanInfo, jumpResult: ClickableBeanInfo.JumpResult?) {
                REvent.sendFailEvent("rx_banner_jump_failure", offer.unitId, templateId, offer.offerId, requestId, jumpResult?.errorMessage)
            }

            override fun onJump2TargetSuccess(pClickableBeanInterface: ClickableBeanInfo, jumpResult: ClickableBeanInfo.JumpResult?) {
                report("rx_banner_jump_target_success", offer)
            }

            override fun onJump2TargetFailure(pClickableBeanInterface: ClickableBeanInfo, jumpResult: ClickableBeanInfo.JumpResult?) {
                REvent.sendFailEvent("rx_banner_jump_target_failure", offer.unitId, templateId, offer.offerId, requestId, jumpResult?.errorMessage)
            }
        })
        if (!noticeTracked) {
            noticeTracked = true
            track(offer.noticeUrl)
            report("rx_banner_notice", offer)
        }
        report("rx_banner_click", offer)
        eventListener?.onAdClick(adInfo)
    }

    fun onClose(offer: OfferBanner, adInfo: RXAdInfo, reason: String?) {
        report("rx_banner_close", offer)
        eventListener?.onAdClose(adInfo)
    }

    private fun report(event: String, offer: OfferBanner) {
        REvent.sendUnitEvent(event, offer.unitId, templateId, offer.offerId, requestId, null)
    }

    private fun track(urls: String) {
        try {
            val array = JSONArray(urls)
            for (i in 0 until array.length()) {
                TrackUtil.trackUrl(array.getString(i))
            }
        } catch (e: Exception) {
        }
    }
}
