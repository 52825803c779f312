/*
 * Wraps one loaded splash offer for the host app and relays the events of the view it builds.
 * getSplashView creates an RXSplashView bound to the offer and registers this object as its
 * listener, so the view's show, click and dismiss events return here. Each event is reported
 * through this ad's AdEventReporter and then forwarded to the host's listener, if one was set.
 */
package com.alrebex.splash

import android.app.Activity
import android.view.View

import com.alrebex.cache.database.entity.OfferSplash
import com.alrebex.cache.database.entity.Setting
import com.alrebex.cache.database.repository.SplashRepository
import com.alrebex.cache.database.repository.TemplateRepository
import com.alrebex.out.RXAdInfo
import com.alrebex.out.splash.RXSplashAd
import com.alrebex.out.splash.RXSplashEventListener
import com.alrebex.tools.eventagent.AdEventReporter

/**
 * 开屏广告：getSplashView 给出绑定 offer 的 RXSplashView，展示后 offer 移出缓存
 */
internal class SplashAd(private val offer: OfferSplash, private val setting: Setting) : RXSplashAd, SplashEventListener {

    /**
     * Looked up once, when the ad is built; its template id labels every report this ad sends.
     */
    private val template = TemplateRepository.getTemplateByUnitId(offer.unitId)
    private val reporter = AdEventReporter("splash", offer.requestId, template.templateId.toString())
    private var eventListener: RXSplashEventListener? = null

    override fun setEventListener(eventListener: RXSplashEventListener) {
        this.eventListener = eventListener
    }

    override fun getSplashView(activity: Activity): View {
        return RXSplashView(setting, template, activity).apply {
            bindOffer(offer)
            setEventListener(this@SplashAd)
            renderView()
        }
    }

    override fun onShow(adInfo: RXAdInfo) {
        SplashRepository.deleteOfferByOfferId(offer.offerId, offer.unitId)
        reporter.show(offer)
        eventListener?.onShowSuccess(adInfo)
    }

    override fun onClick(adInfo: RXAdInfo) {
        reporter.click(offer)
        eventListener?.onClick(adInfo)
    }

    override fun onDismiss(adInfo: RXAdInfo, isClick: Boolean) {
        // A dismiss by the skip button is reported as skip, and one by the end of the countdown as
        // close.
        reporter.report(if (isClick) "skip" else "close", offer)
        eventListener?.onDismiss(adInfo)
    }
}
