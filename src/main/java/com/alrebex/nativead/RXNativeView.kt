/*
 * Renders one native offer into a fixed layout and tracks its first real impression. render must
 * run on the main thread and succeeds only once per view. It inflates the layout, binds images and
 * texts, and wires click and close reports. The show is counted from window visibility: after the
 * next layout pass, if the view is visible, the offer is deleted from the native cache and a show
 * is reported, at most once per view.
 */
package com.alrebex.nativead

import android.content.Context
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import com.alrebex.RXError
import com.alrebex.cache.database.entity.OfferNative
import com.alrebex.cache.database.repository.NativeRepository
import com.alrebex.cache.database.repository.TemplateRepository
import com.alrebex.out.RXAdInfo
import com.alrebex.out.nativead.RXNativeAd
import com.alrebex.out.nativead.RXNativeEventListener
import com.alrebex.rcommonlib.ext.loadPreloadImage
import com.alrebex.rcommonlib.utils.isViewVisible
import com.alrebex.tools.eventagent.AdEventReporter

/**
 * 原生广告视图：render() 绑定 offer 的图片、图标、标题、描述与按钮，展示后 offer 移出缓存
 */
internal class RXNativeView(private val offer: OfferNative, context: Context) : FrameLayout(context), RXNativeAd {

    private val adInfo = RXAdInfo(offer.unitId)
    private val reporter = AdEventReporter("native", offer.requestId,
        TemplateRepository.getTemplateByUnitId(offer.unitId).templateId.toString())
    private var eventListener: RXNativeEventListener? = null
    private var rendered = false
    private var shown = false

    override fun setRXNativeListener(pRXNativeEventListener: RXNativeEventListener) {
        eventListener = pRXNativeEventListener
    }

    override fun render() {
        // A second render, or a call off the main thread, fails through onRenderFail without
        // touching the views.
        if (Looper.myLooper() != Looper.getMainLooper() || rendered) {
            eventListener?.onRenderFail(adInfo, RXError(RXError.ERROR_CODE_AD_RENDER,
                if (rendered) "Has already rendered" else "Please call render in main thread"))
            return
        }
        rendered = true
        LayoutInflater.from(context).inflate(R.layout.roulax_native_ad, this)
        findViewById<ImageView>(R.id.roulax_native_image).loadPreloadImage(offer.image)
        // The icon is optional; an empty url leaves the icon view as inflated.
        if (offer.icon.isNotEmpty()) {
            findViewById<ImageView>(R.id.roulax_native_icon).loadPreloadImage(offer.icon)
        }
        findViewById<TextView>(R.id.roulax_native_title).text = offer.title
        findViewById<TextView>(R.id.roulax_native_desc).text = offer.desc
        findViewById<TextView>(R.id.roulax_native_cta).text = offer.cta
        // Clicks on the whole view count as ad clicks. The close button has its own listener, so
        // taps on it report close instead.
        setOnClickListener {
            reporter.click(offer)
            eventListener?.onAdClick(adInfo)
        }
        findViewById<View>(R.id.roulax_native_close).setOnClickListener {
            reporter.report("close", offer)
            eventListener?.onAdClose(adInfo)
        }
        reporter.report("render_success", offer)
        eventListener?.onRenderSuccess(this)
    }

    override fun onWindowVisibilityChanged(visibility: Int) {
        super.onWindowVisibilityChanged(visibility)
        // Only rendered views count. post defers the visibility test until the view is laid out,
        // and shown is tested again inside because several visibility changes can queue posts.
        if (visibility == View.VISIBLE && rendered && !shown) {
            post {
                if (!shown && isViewVisible()) {
                    shown = true
                    // Once shown, the offer is removed from the native cache.
                    NativeRepository.deleteNativeByUniqueId(offer.uniqueId)
                    reporter.show(offer)
                    eventListener?.onAdShow(adInfo)
                }
            }
        }
    }
}
