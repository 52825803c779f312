/*
 * Reports one ad's events as rx_<adType>_<event>, tagged with the unit, template, offer and
 * request ids. show requests the impression URLs before its event. click can open the offer
 * through ClickHelper, whose callbacks report jump outcomes. It requests the notice URLs only on
 * this instance's first click, then reports the click.
 */
package com.alrebex.tools.eventagent

import com.alrebex.RContext
import com.alrebex.cache.database.entity.OfferBase
import com.alrebex.click.ClickHelper
import com.alrebex.click.bean.ClickableBeanInfo
import com.alrebex.click.listener.OnClickJumpListener
import com.alrebex.utils.TrackUtil

/**
 * 各类型广告共用的上报：事件（名为 rx_<adType>_<event>）、展示与点击的跟踪链接、点击跳转
 */
internal class AdEventReporter(private val adType: String, private val requestId: String, private val templateId: String) {

    /**
     * Shared by all offers passed to this instance: after the first click, no later click requests
     * notice URLs.
     */
    private var noticeTracked = false

    fun report(event: String, offer: OfferBase, extra: Map<String, Any>? = null) {
        REvent.sendUnitEvent("rx_${adType}_$event", offer.unitId, templateId, offer.offerId, requestId, extra)
    }

    fun fail(event: String, offer: OfferBase, reason: String?) {
        REvent.sendFailEvent("rx_${adType}_$event", offer.unitId, templateId, offer.offerId, requestId, reason)
    }

    /** 展示：请求展示跟踪链接 */
    fun show(offer: OfferBase) {
        TrackUtil.trackUrls(offer.impressionUrl)
        report("showsuccess", offer)
    }

    /** 点击：按跳转方式打开 offer（[jump] 为 false 时不打开），首次点击请求 notice 跟踪链接 */
    fun click(offer: OfferBase, jump: Boolean = true) {
        // With jump false the offer is not opened and no jump events are sent, but the notice and
        // click steps below still run.
        if (jump) ClickHelper(RContext.getInstance().context, offer.unitId).clickAndJump2Target(offer, object : OnClickJumpListener {
            override fun onStart(pClickableBeanInterface: ClickableBeanInfo) {}

            override fun onClickJumpSuccess(pClickableBeanInterface: ClickableBeanInfo, jumpResult: ClickableBeanInfo.JumpResult?) {
                report("jump_success", offer)
            }

            override fun onClickJumpFailure(pClickableBeanInterface: ClickableBeanInfo, jumpResult: ClickableBeanInfo.JumpResult?) {
                fail("jump_failure", offer, jumpResult?.errorMessage)
            }

            override fun onJump2TargetSuccess(pClickableBeanInterface: ClickableBeanInfo, jumpResult: ClickableBeanInfo.JumpResult?) {
                report("jump_target_success", offer)
            }

            override fun onJump2TargetFailure(pClickableBeanInterface: ClickableBeanInfo, jumpResult: ClickableBeanInfo.JumpResult?) {
                fail("jump_target_failure", offer, jumpResult?.errorMessage)
            }
        })
        // Example: two clicks send the notice once and the click twice, matching the request
        // counts in the banner click test.
        if (!noticeTracked) {
            noticeTracked = true
            TrackUtil.trackUrls(offer.noticeUrl)
            report("notice", offer)
        }
        report("click", offer)
    }
}
