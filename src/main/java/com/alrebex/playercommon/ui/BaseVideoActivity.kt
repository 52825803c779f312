/*
 * Runs a full-screen video ad. onCreate reads a unit id from the intent, asks the subclass for an
 * offer and stamps it with the template id, then builds the window, or calls onAdCacheNull when
 * there is no offer. When LocationUtil asks for a rotation, building the content or the end card
 * waits for the next onConfigurationChanged instead of running at once. In video mode a
 * RoulaxVideoView plays a cached ExtractorMediaSource, forwards progress, readiness, errors and
 * clicks to the subclass's listener, and the player is released on pause and re-created on resume.
 * Subclasses supply the offer, the listener, the settings and the image layout.
 */
package com.alrebex.playercommon.ui

import android.app.Activity
import android.content.res.Configuration
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.CheckBox
import android.widget.FrameLayout
import android.widget.ProgressBar
import com.alrebex.RXError
import com.alrebex.cache.database.entity.OfferVideo
import com.alrebex.cache.database.entity.Setting
import com.alrebex.cache.database.repository.TemplateRepository
import com.alrebex.playercommon.R
import com.alrebex.playercommon.business.CommonVideoListener
import com.alrebex.playercommon.business.RoulaxExoManager
import com.alrebex.playercommon.exoplayer2.ExoPlaybackException
import com.alrebex.playercommon.exoplayer2.Player
import com.alrebex.playercommon.exoplayer2.source.ExtractorMediaSource
import com.alrebex.playercommon.exoplayer2.util.Util
import com.alrebex.rcommonlib.view.CircleProgressView
import com.alrebex.utils.LocationUtil

abstract class BaseVideoActivity: Activity() {

    protected var offer: OfferVideo? = null
    /**
     * Set when the end card must wait for a rotation; onConfigurationChanged clears it and adds
     * the card once.
     */
    private var needWaitEndCard = false
    /**
     * Set when the main content must wait for a rotation; onConfigurationChanged clears it and
     * builds the content once.
     */
    private var needWaitContent = false
    /**
     * Makes onVideoReady and onAdShow fire only on the first STATE_READY, not again after
     * buffering or after the player is re-created in onResume.
     */
    private var alreadyPlay = false
    protected var unitId = ""
    /**
     * Looked up on first access and then cached, so it must not be read before onCreate has copied
     * unit_id from the extras.
     */
    protected val template by lazy {
        TemplateRepository.getTemplateByUnitId(unitId)
    }
    private val loadingView by lazy {
        VideoLoadingView(this)
    }

    /**
     * Built on first use from offer.videoUrl, so offer must already be set; the same source is
     * reused for every initPlayer call, including those from onResume.
     */
    private val mediaSource by lazy {
        ExtractorMediaSource.Factory(
            RoulaxExoManager.getCacheDataSourceFactory(this)
        ).createMediaSource(Uri.parse(offer?.videoUrl))
    }

    /**
     * Last position reported by the video view's progress callback, in whatever unit that callback
     * uses.
     */
    protected var videoProgress = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // If the extras or unit_id are missing, unitId keeps its initial value.
        intent.extras?.let {
            it.getString("unit_id")?.let { id ->
                unitId = id
            }
        }
        val offerVideo = this.getOfferVideo()
        if (offerVideo != null) {
            // The template id is written onto the offer before any listener call receives it.
            offerVideo.templateId = template.templateId.toString()
            this.offer = offerVideo
            this.initBaseView()
        } else {
            onAdCacheNull()
        }
    }

    private fun initBaseView() {
        // Window features must be requested before a content view is set, which happens later in
        // initContentView.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE)
        this.window.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS)
        if (fullscreen()) {
            this.window.setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN
            )
        } else {
            if (Build.VERSION.SDK_INT >= 21) {
                window.statusBarColor = resources.getColor(android.R.color.transparent)
            }
        }

        // When a rotation is pending, no layout is inflated yet; onConfigurationChanged builds it
        // after the orientation changes.
        if (LocationUtil.needRotate(this, template.templateId)) {
            needWaitContent = true
        } else {
            initContentView()
        }
    }

    private fun initContentView(){
        if (showVideo()) {
            this.initVideoView()
        } else {
            this.initImageLayerView()
        }

        // A tap anywhere shows the loading overlay (added only if not already attached) and hands
        // onAdClick a callback that removes it again.
        findViewById<View>(android.R.id.content).setOnClickListener {
            listener?.let {
                if (this.loadingView.parent == null) {
                    this.addContentView(
                        this.loadingView,
                        ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT
                        )
                    )
                }
                it.onAdClick(offer) {
                    if (this.loadingView.parent != null) {
                        (this.loadingView.parent as ViewGroup).removeView(this.loadingView)
                    }
                }
            }
        }

        // Works for both layouts, so the layout from initVideoView or initImageLayerView must
        // contain roulax_ad_close.
        val closeButton = findViewById<View>(R.id.roulax_ad_close)
        LocationUtil.setCloseButtonPos(closeButton, setting)
        closeButton.setOnClickListener {
            onClickClose()
        }
    }

    /**
     * Non-video hook; an override must set a content view holding roulax_ad_close, because
     * initContentView looks it up right after this returns.
     */
    open fun initImageLayerView() {

    }

    private fun initVideoView() {
        setContentView(R.layout.roulax_activity_full_video)
        val circleProgressView = findViewById<CircleProgressView>(R.id.roulax_video_circle_progress_view)
        val progressBar = findViewById<ProgressBar>(R.id.roulax_video_progress_bar)
        val videoView =  findViewById<RoulaxVideoView>(R.id.roulax_video_view)
        // Each tick stores the position, draws it on the circle with the total duration as text,
        // moves the bar and forwards it to the listener.
        videoView.setProgressUpdateListener { currentPosition: Int, totalDur: Int ->
            this@BaseVideoActivity.videoProgress = currentPosition
            circleProgressView.setState(this@BaseVideoActivity.videoProgress, totalDur.toString())
            progressBar.progress = this@BaseVideoActivity.videoProgress
            listener?.onProgressChange(offer, this@BaseVideoActivity.videoProgress)
        }
        videoView.setListener(object : Player.DefaultEventListener() {
            override fun onPlayerError(error: ExoPlaybackException?) {
                super.onPlayerError(error)
                error?.let {
                    // Reads the exception that matches the error type; any other type is reported
                    // as "unknown".
                    val errorMsg = when(error.type) {
                        ExoPlaybackException.TYPE_SOURCE -> {
                            error.sourceException.toString()
                        }
                        ExoPlaybackException.TYPE_RENDERER -> {
                            error.rendererException.toString()
                        }
                        ExoPlaybackException.TYPE_UNEXPECTED -> {
                            error.unexpectedException.toString()
                        }
                        else -> "unknown"
                    }
                    listener?.onAdShowFail(offer, RXError(RXError.ERROR_CODE_VIDEO_PLAY_FAIL, errorMsg))
                }
            }

            override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
                when (playbackState) {
                    Player.STATE_READY -> {
                        if(!alreadyPlay){
                            alreadyPlay = true
                            listener?.onVideoReady(offer)
                            listener?.onAdShow(offer)
                        }
                    }
                    // On completion the subclass hook runs first, then the end card is shown or
                    // deferred.
                    Player.STATE_ENDED -> {
                        onVideoPlayEnd()
                        initEndCard()
                    }
                }
            }

        })
        // First player setup; onResume may set it up again with the same media source.
        videoView.initPlayer(this, mediaSource)
        this.videoView = videoView
        val videoMute = findViewById<CheckBox>(R.id.roulax_video_mute)
        videoMute.setOnCheckedChangeListener { buttonView, isChecked ->
            this.videoView?.setMute(isChecked)
        }
    }

    private var videoView: RoulaxVideoView? = null

    open fun onVideoPlayEnd() {

    }

    private fun initEndCard() {
        // offer is non-null here because views are only built after onCreate has set it.
        if (LocationUtil.rotateByEndCard(this, offer!!)) {
            needWaitEndCard = true
        } else {
            addEndCardView()
        }
    }

    private fun addEndCardView() {
        val lp = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT,
            FrameLayout.LayoutParams.MATCH_PARENT
        )
        // The end card is added as a full-size child over the existing content, not as a
        // replacement for it.
        val view = EndCardView(this, offer!!, setting, listener)
        this.addContentView(view, lp)
        listener?.onEndCardShow(offer!!)
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        if (needWaitContent) {
            needWaitContent = false
            initContentView()
        }

        if (needWaitEndCard) {
            needWaitEndCard = false
            addEndCardView()
            // Navigation hiding is applied again half a second after the deferred end card is
            // added.
            Handler(Looper.getMainLooper()).postDelayed({
                hideNavi()
            }, 500)
        }
    }

    private fun hideNavi() {
        if (fullscreen()) {
            // Below API 19 only the navigation bar is hidden; from 19 on, immersive sticky mode is
            // added so the bars hide again after a swipe.
            if (Build.VERSION.SDK_INT < 19) {
                window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
            } else {
                window.decorView.systemUiVisibility = (View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY)
            }
        }
    }

    override fun onResume() {
        super.onResume()
        if (showVideo()) {
            // The player is re-created on API 23 and below, or whenever none exists; onVideoResume
            // is reported through the initPlayer callback.
            if (Util.SDK_INT <= 23 || videoView?.player == null) {
                videoView?.initPlayer(this, mediaSource){
                    listener?.onVideoResume(offer)
                }
            }
        }
    }

    override fun onPause() {
        super.onPause()
        if (showVideo()) {
            // In video mode every pause releases the player and reports onVideoPause through the
            // release callback.
            videoView?.releasePlayer {
                listener?.onVideoPause(offer)
            }
        }
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        if (hasFocus) {
            hideNavi()
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Back is consumed, so the user can leave only through a close button.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    // business
    abstract fun showVideo(): Boolean
    /**
     * Called from the main close button; EndCardView's close button finishes the activity on its
     * own.
     */
    abstract fun onClickClose()

    /**
     * Returning null stops setup: no window or views are built and onAdCacheNull runs.
     */
    abstract fun getOfferVideo(): OfferVideo?
    abstract fun onAdCacheNull()
    /**
     * Decides both the fullscreen window flag and whether hideNavi does anything.
     */
    abstract fun fullscreen(): Boolean
    abstract val listener: CommonVideoListener?
    abstract val setting: Setting
}
