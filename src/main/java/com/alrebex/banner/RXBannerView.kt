/*
 * Builds and shows a banner ad view for one offer, either as HTML markup in a WebView or as a
 * native layout of image, icon, title, description and call-to-action text. The host calls
 * `render()` on the main thread, which inflates the template layout. It reports render success or
 * failure, plus show, click and close events, through a lazily built `BannerEventDispatcher`. The
 * show event fires once, after both a successful render and the window first becoming visible,
 * whichever comes last. A close button is added after a delay taken from the unit's `Setting` and
 * positioned by its `closeButtonPos`.
 */
package com.alrebex.banner

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet

import com.alrebex.RXError
import com.alrebex.cache.database.entity.OfferBanner
import com.alrebex.cache.database.entity.Setting
import com.alrebex.cache.database.entity.Template
import com.alrebex.cache.database.repository.SettingRepository
import com.alrebex.cache.database.repository.TemplateRepository
import com.alrebex.out.RXAdInfo
import com.alrebex.out.banner.RXBannerAd
import com.alrebex.out.banner.RXBannerEventListener
import com.alrebex.rcommonlib.ext.dip2px
import com.alrebex.rcommonlib.ext.loadPreloadImage
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.alrebex.rcommonlib.tools.ThreadPoolManage
import com.alrebex.rcommonlib.utils.RXLogUtil
import com.alrebex.rcommonlib.utils.isViewVisible

internal class RXBannerView(private val mRequestId: String,
                            private val mOfferBanner: OfferBanner, pContext: Context)
    : ConstraintLayout(pContext), RXBannerAd {

    /**
     * Built on first use. Its creation reads `mTemplate`, so the first event sent also triggers
     * the template lookup.
     */
    private val mRXBannerListener: BannerEventDispatcher by lazy {
        BannerEventDispatcher(mRequestId, mTemplate.templateId.toString())
    }

    private lateinit var mRootView: ViewGroup
    /**
     * Volatile because it is read by the visibility callback and by posted runnables as well as by
     * the render path.
     */
    @Volatile
    private var hasRendered: Boolean = false
    private val mAdInfo: RXAdInfo by lazy {
        RXAdInfo(mOfferBanner.unitId)
    }

    /**
     * Despite the name, this turns true the first time the window becomes visible, not on attach;
     * it gates the one-time close-button scheduling.
     */
    @Volatile
    private var hasAttachedToWindow: Boolean = false
    private var hasCallbackShown: Boolean = false
    /**
     * Falls back to the default banner setting when the unit has none of its own.
     */
    private val mSetting: Setting by lazy {
        SettingRepository.getSettingByUnitId(mOfferBanner.unitId)
                ?: SettingRepository.getSettingByDefaultBanner()
    }
    /**
     * Set by any main-frame or subresource load error and never cleared, so every later
     * `onPageFinished` reports failure.
     */
    private var hasRenderError: Boolean = false

    private val mTemplate by lazy {
        TemplateRepository.getTemplateByUnitId(mOfferBanner.unitId)
    }

    /**
     * Ensures `onShow` is sent at most once, and only when `isViewVisible()` is true at the moment
     * the posted call runs.
     */
    private fun callBackShown() {
        if (!hasCallbackShown && isViewVisible()) {
            hasCallbackShown = true
            mRXBannerListener.onShow(mOfferBanner, mAdInfo)
        }
    }

    
    /**
     * Prepends a viewport meta tag to the markup so it lays out at device width and scale 1, then
     * loads it into a new WebView whose client turns page events into render and click callbacks.
     */
    private fun getAdmWebView(offerBanner: OfferBanner): WebView {
        var content = "<meta name=\"viewport\" content=\"target-densitydpi=device-dpi, width=device-width, initial-scale=1\">"
        content += offerBanner.adm
        val webView = WebView(context).apply {
            webViewClient = object : WebViewClient() {

                private var isFirstLoad : Boolean = true

                override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {

                }

                // Render outcome is decided when the page finishes. An earlier error reports
                // failure, otherwise success is reported only once. The show callback is posted
                // only if the window is already visible; if not, `onWindowVisibilityChanged` posts
                // it later.
                override fun onPageFinished(view: WebView?, url: String?) {
                    if (hasRenderError) {
                        hasRendered = false
                        mRXBannerListener.onRenderFail(offerBanner, mAdInfo, RXError(RXError.ERROR_CODE_AD_RENDER, "Ad Markup Load Error"))
                    } else {
                        if (!hasRendered) {
                            hasRendered = true
                            mRXBannerListener.onRenderSuccess(offerBanner, this@RXBannerView)
                            this@RXBannerView.visibility = View.VISIBLE
                            if (hasAttachedToWindow) post { callBackShown() }
                        }
                    }
                }

                // Only records the error; the failure is reported from `onPageFinished`.
                override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
                    hasRenderError = true
                }

                override fun onReceivedHttpError(
                    view: WebView?,
                    request: WebResourceRequest?,
                    errorResponse: WebResourceResponse?
                ) {
                    hasRenderError = true
                }

                override fun onLoadResource(view: WebView?, url: String?) {

                }

                // Every navigation from the markup is sent to an external ACTION_VIEW activity.
                // NEW_TASK is needed because `context` may not be an Activity. The click is
                // reported even if no activity could be started, and returning true keeps the
                // WebView from navigating.
                override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                    val uri =  Uri.parse(url)
                    val intent =  Intent(Intent.ACTION_VIEW, uri).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    try {
                        context.startActivity(intent)
                    } catch (e: Exception) {
                        RXLogUtil.e("Banner markup link could not be opened: ${e.message}")
                    }
                    mRXBannerListener.onClick(offerBanner, mAdInfo, false)
                    return true
                }
            }
            // A null base URL loads the markup without an origin.
            loadDataWithBaseURL(null, content, "text/html", "utf-8", null)
        }
        
        return webView
    }
    
    
    // Templates 10019 and 10020 use the large layout, all others the small one.
    private fun getTemplateLayoutId(pTemplate: Template) : Int {
        return when (pTemplate.templateId) {
            10019,
            10020 -> {
                R.layout.roulax_banner_large
            }

            else -> { R.layout.roulax_banner_small }
        }
    }

    /**
     * Because the inflate call passes `this` as root, it attaches the layout and returns this
     * view, so `mRootView` is the banner itself.
     */
    private fun initView() {
        mRootView = LayoutInflater.from(context).inflate(getTemplateLayoutId(mTemplate), this) as ViewGroup
        // Non-empty markup takes the WebView path, and its render result arrives asynchronously
        // from `onPageFinished`.
        if (mOfferBanner.adm.isNotEmpty()) {
            val admLayout = mRootView.findViewById<ViewGroup>(R.id.roulax_layer_banner_adm).apply {
                visibility = View.VISIBLE
            }
            admLayout.addView(getAdmWebView(mOfferBanner), LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT
            ))
        } else {
            // In the native path the whole banner is the click target, reported with the
            // listener's default click arguments.
            mRootView.setOnClickListener {
                mRXBannerListener.onClick(mOfferBanner, mAdInfo)
            }

            // For example, template 10019 counts as single image (large layout, one image), while
            // 10018 and 10020 show the normal icon, image and text layer.
            if (isSingleImage(mTemplate)) {
                mRootView.findViewById<ViewGroup>(R.id.roulax_layer_banner_single_img).visibility = View.VISIBLE
                val ivImg = mRootView.findViewById<ImageView>(R.id.roulax_iv_single)
                ivImg.loadPreloadImage(mOfferBanner.image)
            } else {
                // The icon is only handled for the large layout. Without an icon it is hidden and
                // the text container's margins are reset to 0, 0, 5, 0 pixels to fill the space.
                if (getTemplateLayoutId(mTemplate) == R.layout.roulax_banner_large) {
                    val ivIcon = mRootView.findViewById<ImageView>(R.id.roulax_iv_banner_icon)
                    if (mOfferBanner.icon.isEmpty()) {
                        ivIcon.visibility = View.GONE
                        val tvContainer = mRootView.findViewById<ViewGroup>(R.id.roulax_tv_container_banner)
                        val lp = (tvContainer.layoutParams as LayoutParams)
                        lp.setMargins(0, 0, 5, 0)
                        tvContainer.layoutParams = lp
                    } else {
                        Glide.with(ivIcon)
                            .load(mOfferBanner.icon)
                            .apply(RequestOptions.bitmapTransform(RoundedCorners(3)))
                            .into(ivIcon)
                    }
                }
                mRootView.findViewById<View>(R.id.roulax_layer_banner_normal).visibility = View.VISIBLE
                val ivImg = mRootView.findViewById<ImageView>(R.id.roulax_iv_banner_img)
                ivImg.loadPreloadImage(mOfferBanner.image)

                val tvTitle = mRootView.findViewById<TextView>(R.id.roulax_tv_banner_name)
                tvTitle.text = mOfferBanner.title

                val tvDesc = mRootView.findViewById<TextView>(R.id.roulax_tv_banner_intro)
                tvDesc.text = mOfferBanner.desc

                val invocationBtn = mRootView.findViewById<TextView>(R.id.roulax_btn_banner_install)
                invocationBtn.text = mOfferBanner.cta
            }
        }

        // Native content is complete as soon as views are filled, so success is reported
        // synchronously here, unlike the markup path.
        if (mOfferBanner.adm.isEmpty()) {
            hasRendered = true
            mRXBannerListener.onRenderSuccess(mOfferBanner, this)
            if (hasAttachedToWindow) post { callBackShown() }
        }
    }

    /**
     * True for every template id except 10018 and 10020.
     */
    private fun isSingleImage(pTemplate: Template) : Boolean {
        return pTemplate.templateId != 10018
                && pTemplate.templateId != 10020
    }

    /**
     * Adds a square close image to this view, sized as a percentage of the parent's width and
     * pinned to one corner by `closeButtonPos`.
     */
    private fun showCloseBtn() {
        val ivClose = ImageView(context).apply {
            id = View.generateViewId()
            setOnClickListener {
                // `mRootView` is this banner, so clicking removes the banner from its host and
                // reports `onClose`; nothing happens if it is already detached.
                val parent = mRootView.parent
                if (parent != null) {
                    val parentView = parent as ViewGroup
                    parentView.removeView(mRootView)
                    mRXBannerListener.onClose(mOfferBanner, mAdInfo, null)
                }
            }
            setImageResource(com.alrebex.R.drawable.ic_rsdk_banner_close)
            contentDescription = "Close"
        }
        // Large layout uses a 10.5 dp margin and 2.9% width, the small one 3 dp and 2.3%. For
        // example, on a 360 px wide parent the large button is about 10 px square.
        var margin = 0
        var percentWidth = 0F
        val layout = if (getTemplateLayoutId(mTemplate) == R.layout.roulax_banner_large) {
            margin = dip2px(context, 10.5F)
            percentWidth = 0.029F
            (mRootView as ConstraintLayout)
        } else {
            margin = dip2px(context, 3F)
            percentWidth = 0.023F
            (mRootView as ConstraintLayout)
        }
        layout.addView(ivClose)
        val cs = ConstraintSet()
        cs.clone(layout)
        // Zero sizes mean match-constraint, letting the percent width and 1:1 ratio decide the
        // size.
        cs.constrainWidth(ivClose.id, 0)
        cs.constrainHeight(ivClose.id, 0)
        cs.constrainPercentWidth(ivClose.id, percentWidth)
        cs.setDimensionRatio(ivClose.id, "1: 1")
        // Close button position: 1 top-start, 2 top-end, 3 bottom-end, 4 bottom-start
        when (mSetting.closeButtonPos) {
            1 -> {
                cs.connect(ivClose.id, ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START, margin)
                cs.connect(ivClose.id, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, margin)
            }
            2 -> {
                cs.connect(ivClose.id, ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END, margin)
                cs.connect(ivClose.id, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, margin)
            }
            3 -> {
                cs.connect(ivClose.id, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, margin)
                cs.connect(ivClose.id, ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END, margin)
            }
            4 -> {
                cs.connect(ivClose.id, ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START, margin)
                cs.connect(ivClose.id, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, margin)
            }
        }
        // Values of `closeButtonPos` outside 1–4 add no position constraints.
        cs.applyTo(layout)
    }

    /**
     * Only the VISIBLE transition matters. The first one schedules the close button, and any later
     * one may still deliver a pending show callback.
     */
    override fun onWindowVisibilityChanged(visibility: Int) {
        super.onWindowVisibilityChanged(visibility)
        if (visibility == View.VISIBLE) {
            if (!hasAttachedToWindow) {
                // The delay setting is in seconds, so for example 3 becomes 3000 ms before the
                // button appears.
                ThreadPoolManage.runOnUiThread({
                    showCloseBtn()
                }, mSetting.closeButtonDelayTime.toLong() * 1000L)
            }
            hasAttachedToWindow = true
            if (hasRendered && !hasCallbackShown) {
                post { callBackShown() }
            }
        }
    }

    /**
     * `onRender` is always dispatched first, even when the call is then rejected.
     */
    override fun render() {
        mRXBannerListener.onRender(mOfferBanner)
        // Rejected off the main thread because it inflates views and creates a WebView.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            mRXBannerListener.onRenderFail(mOfferBanner, mAdInfo, RXError(
                RXError.ERROR_CODE_AD_RENDER,
                "Please call render in main thread"))
            return
        }
        // A second call after success is rejected. In the markup path this flag is set only once
        // the page finishes.
        if (hasRendered) {
            mRXBannerListener.onRenderFail(mOfferBanner, mAdInfo, RXError(
                RXError.ERROR_CODE_AD_RENDER,
                "Has already rendered"
            ))
            return
        }

        initView()
    }

    override fun setRXBannerListener(pRXBannerEventListener: RXBannerEventListener) {
        mRXBannerListener.setEventListener(pRXBannerEventListener)
    }
}
