/*
 * Shows a splash ad as a ConstraintLayout. bindOffer must run before renderView, and before
 * rxAdInfo is first read, because offerSplash is lateinit. renderView inflates a portrait or
 * landscape layout, fills the image and call-to-action from the offer, and pins the skip label to
 * a corner taken from the setting. When the window turns visible, the view reports a show once it
 * is at least 60% on screen and starts a countdown. The countdown refreshes the skip label and
 * dismisses the view when it ends. onMeasure rotates the view when the template's orientation
 * disagrees with its measured shape.
 */
package com.alrebex.splash

import android.content.Context
import android.content.res.Configuration
import android.os.CountDownTimer
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.alrebex.cache.database.entity.OfferSplash
import com.alrebex.cache.database.entity.Setting
import com.alrebex.cache.database.entity.Template
import com.alrebex.constants.RXAdTemplate
import com.alrebex.out.RXAdInfo
import com.alrebex.rcommonlib.ext.loadPreloadImage
import com.alrebex.rcommonlib.utils.RXLogUtil
import com.alrebex.rcommonlib.utils.isViewVisible
import com.alrebex.rcommonlib.utils.runFalse
import com.alrebex.rcommonlib.utils.runTrue
import com.alrebex.rcommonlib.utils.visibleOnScreenPercent

class RXSplashView(private val unitSetting: Setting, private val template: Template, pContext: Context) : ConstraintLayout(pContext) {

    private lateinit var offerSplash: OfferSplash
    /**
     * Always true, so tapping skip dismisses the ad even before the countdown finishes.
     */
    private val canSkip = true
    private lateinit var mSkipView: TextView
    /**
     * These three flags keep notifyShow and startCountdown from acting more than once per view.
     */
    private var isNotifiedShow = false
    private var isFinishCountDown = false
    private var isStartCountDown = false
    /**
     * False when the template id matches neither known template; an empty CTA is then hidden
     * rather than left at its layout default.
     */
    private var isTemplate = true

    internal var mCountDownTimer: CountDownTimer? = null
    internal var mEventListener: SplashEventListener? = null
    /**
     * Read lazily, so touching it before bindOffer throws for the uninitialized lateinit
     * offerSplash.
     */
    internal val rxAdInfo by lazy {
        RXAdInfo(offerSplash.unitId)
    }

    companion object {
        private const val SKIP_TEXT = "Skip"
        private const val COUNTDOWN_SKIP_TEXT = "Skip in %s"
    }

    /**
     * Empties the view and detaches it from any parent, so a repeated renderView starts from
     * scratch.
     */
    private fun clearViews() {
        removeAllViews()
        if (parent != null) {
            (parent as ViewGroup).removeView(this)
        }
    }

    private fun notifyClick() {
        mEventListener?.onClick(rxAdInfo)
    }

    /**
     * isClick is true only when the skip label was tapped; a finished countdown dismisses with
     * false.
     */
    private fun notifyDismiss(isClick: Boolean = false) {
        visibility = GONE
        if (parent != null) {
            (parent as ViewGroup).removeView(this)
        }
        mEventListener?.onDismiss(rxAdInfo, isClick)
    }

    private fun notifyShow() {
        if (isNotifiedShow) {
            return
        }
        // The flag is set before posting so repeated visibility events queue one check; it is
        // reset on failure so a later VISIBLE event retries.
        isNotifiedShow = true
        // The show is only reported once the view is sufficiently visible on screen
        this.post {
            (visibleOnScreenPercent(0.6f) && isViewVisible()).runTrue {
                mEventListener?.onShow(rxAdInfo)
            }.runFalse {
                isNotifiedShow = false
            }
        }
    }

    private fun startCountdown() {
        if (isStartCountDown) {
            return
        }
        isStartCountDown = true
        // The delay is seconds converted to ms, e.g. closeButtonDelayTime 5 gives 5000 ms with a
        // tick every 500 ms.
        mCountDownTimer = object : CountDownTimer(unitSetting.closeButtonDelayTime * 1000L
            , 500) {
            override fun onTick(l: Long) {
                mSkipView.post {
                    // Adding 1 rounds the seconds up: 4500 ms left shows "Skip in 5" and 300 ms
                    // shows "Skip in 1".
                    val skipText: String =
                            String.format(COUNTDOWN_SKIP_TEXT, l / 1000 + 1)
                    mSkipView.text = skipText
                }
            }

            override fun onFinish() {
                mSkipView.text = SKIP_TEXT
                isFinishCountDown = true
                notifyDismiss()
            }
        }

        isFinishCountDown = false
        // Showing the label and starting the timer are posted so they run after the current
        // main-thread message.
        this.post {
            // the skip button shows only in one of the four corners
            if (unitSetting.closeButtonPos in 1..4) mSkipView.visibility = VISIBLE
            mCountDownTimer!!.start()
        }
    }

    fun bindOffer(pOfferSplash: OfferSplash) {
        offerSplash = pOfferSplash
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        RXLogUtil.d("onMeasure measure $measuredWidth and $measuredHeight")
        // Skips the orientation check while the view has no width yet.
        if (measuredWidth <= 0) return
        // A square measurement counts as landscape.
        val isPortrait = measuredWidth < measuredHeight
        // Rotate the view when the template orientation does not match the measured orientation
        when (template.templateId) {
            RXAdTemplate.SPLASH_10023 -> {
                if (!isPortrait) {
                    RXLogUtil.d("expected portrait template but found landscape view")
                    // Measuring again with the specs swapped sizes the view for the other
                    // orientation. In a 1920x1080 parent this yields 1080x1920; x = 420 and y =
                    // -420 then put its centre at (960, 540). Rotating about that centre makes it
                    // fill the parent.
                    super.onMeasure(heightMeasureSpec, widthMeasureSpec)
                    this.rotation = 270f
                    this.x = (measuredHeight - measuredWidth).toFloat() / 2
                    this.y = (measuredWidth - measuredHeight).toFloat() / 2
                }
            }

            RXAdTemplate.SPLASH_10024 -> {
                if (isPortrait) {
                    RXLogUtil.d("expected landscape template but found portrait view")
                    super.onMeasure(heightMeasureSpec, widthMeasureSpec)
                    // Same swap and centring as the portrait case, turned the other way for a
                    // landscape template in a portrait parent.
                    this.rotation = 90f
                    this.x = (measuredHeight - measuredWidth).toFloat() / 2
                    this.y = (measuredWidth - measuredHeight).toFloat() / 2
                }
            }
        }
    }

    override fun onWindowVisibilityChanged(visibility: Int) {
        super.onWindowVisibilityChanged(visibility)
        if (visibility == VISIBLE) {
            notifyShow()
            startCountdown()
        }
    }

    fun renderView() {
        clearViews()
        isTemplate = true
        // Unknown template ids fall back to the layout matching the device orientation.
        val templateLayoutRes = when (template.templateId) {
            RXAdTemplate.SPLASH_10023 -> {
                RXLogUtil.d("splash 模板-竖屏")
                R.layout.roulax_template_splash_port
            }
            RXAdTemplate.SPLASH_10024 -> {
                RXLogUtil.d("splash 模板-横屏")
                R.layout.roulax_template_splash_land
            }
            else -> {
                RXLogUtil.d("splash 模板-无")
                isTemplate = false
                if (context.resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
                    R.layout.roulax_template_splash_port
                } else {
                    R.layout.roulax_template_splash_land
                }
            }
        }
        // Inflating with attachToRoot true returns this view, so the lookups below search its own
        // children.
        val layoutView = LayoutInflater.from(context).inflate(templateLayoutRes, this, true)

        val preloadImageUrl = offerSplash.getPreloadImageUrl()
        layoutView.findViewById<ImageView>(R.id.roulax_splash_content).apply {
            // The image is made visible and loaded only for a non-null, non-empty URL; otherwise
            // it keeps its layout visibility.
            preloadImageUrl?.let {
                TextUtils.isEmpty(it).runFalse {
                    this.visibility = View.VISIBLE
                    this.loadPreloadImage(it)
                }
            }
        }

        layoutView.findViewById<TextView>(R.id.roulax_splash_cta).apply {
            TextUtils.isEmpty(offerSplash.cta).runFalse {
                this.visibility = VISIBLE
                this.text = "${offerSplash.cta} >"
            }.runTrue {
                if (!isTemplate) {
                    this.visibility = View.GONE
                }
            }
        }

        mSkipView = findViewById(R.id.roulax_splash_skip)
        val skipParams = mSkipView.layoutParams as LayoutParams
        // Positions 1 to 4 pin the label to top-start, top-end, bottom-start and bottom-end of the
        // content image; any other value hides it.
        when (unitSetting.closeButtonPos) {
            1 -> {
                skipParams.startToStart = R.id.roulax_splash_content
                skipParams.topToTop = R.id.roulax_splash_content
            }
            2 -> {
                skipParams.topToTop = R.id.roulax_splash_content
                skipParams.endToEnd = R.id.roulax_splash_content
            }
            3 -> {
                skipParams.startToStart = R.id.roulax_splash_content
                skipParams.bottomToBottom = R.id.roulax_splash_content
            }
            4 -> {
                skipParams.bottomToBottom = R.id.roulax_splash_content
                skipParams.endToEnd = R.id.roulax_splash_content
            }
            else -> mSkipView.visibility = View.GONE
        }
        mSkipView.setOnClickListener {
            if (canSkip || isFinishCountDown) {
                // Cancelling first stops onFinish from dismissing a second time.
                mCountDownTimer?.cancel()
                notifyDismiss(true)
            }
        }
        // Taps elsewhere on the view report a click but do not dismiss it.
        setOnClickListener {
            notifyClick()
        }
    }

    fun setEventListener(eventListener: SplashEventListener) {
        mEventListener = eventListener
    }
}
