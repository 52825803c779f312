/*
 * Wraps a player in a FrameLayout. initPlayer builds a player, starts it at the remembered
 * position and begins a progress task that reposts itself every 500 ms. releasePlayer saves the
 * position and stops that task, so a later initPlayer resumes where playback stopped. The task
 * also stops on the ENDED state, after one final report. Mute and the external event listener are
 * stored and applied to each newly created player, so setListener must run before initPlayer to
 * reach that player.
 */
package com.alrebex.playercommon.ui

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

import com.alrebex.playercommon.exoplayer2.ExoPlayerFactory
import com.alrebex.playercommon.exoplayer2.Player
import com.alrebex.playercommon.exoplayer2.SimpleExoPlayer
import com.alrebex.playercommon.exoplayer2.source.MediaSource

/**
 * 视频播放视图：释放播放器时记住播放位置，重新创建后从该位置继续；播放中每 500ms 回调进度
 */
class RoulaxVideoView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : FrameLayout(context, attrs) {

    var player: SimpleExoPlayer? = null
        private set

    private var eventListener: Player.EventListener? = null
    private var progressListener: ((Int, Int) -> Unit)? = null
    private var position = 0L
    private var mute = false

    private val progressTask = object : Runnable {
        override fun run() {
            reportProgress()
            postDelayed(this, PROGRESS_INTERVAL)
        }
    }

    /** @param listener 参数为播放进度百分比与剩余秒数 */
    fun setProgressUpdateListener(listener: (Int, Int) -> Unit) {
        progressListener = listener
    }

    fun setListener(listener: Player.EventListener) {
        eventListener = listener
    }

    fun initPlayer(activity: Activity, mediaSource: MediaSource, onCreated: (() -> Unit)? = null) {
        player = ExoPlayerFactory.newSimpleInstance(activity).also {
            it.addListener(object : Player.DefaultEventListener() {
                override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
                    if (playbackState == Player.STATE_ENDED) {
                        removeCallbacks(progressTask)
                        // One last report after the task stops, so the end position still reaches
                        // the progress listener.
                        reportProgress()
                    }
                }
            })
            eventListener?.let(it::addListener)
            it.setVolume(if (mute) 0f else 1f)
            it.prepare(mediaSource)
            it.seekTo(position)
            it.setPlayWhenReady(true)
        }
        onCreated?.invoke()
        // Removing the task before posting it keeps a repeated initPlayer from running two
        // progress loops.
        removeCallbacks(progressTask)
        post(progressTask)
    }

    fun releasePlayer(onReleased: (() -> Unit)? = null) {
        player?.let {
            position = it.currentPosition
            it.release()
        }
        player = null
        removeCallbacks(progressTask)
        onReleased?.invoke()
    }

    fun setMute(mute: Boolean) {
        this.mute = mute
        player?.setVolume(if (mute) 0f else 1f)
    }

    private fun reportProgress() {
        val player = player ?: return
        val duration = player.duration
        // Duration is not positive until it is known, and skipping here also avoids dividing by
        // zero.
        if (duration <= 0) return
        val current = player.currentPosition
        // Remaining seconds round up. For example, a 30000 ms duration at position 28500 gives 95
        // percent and (1500 + 999) / 1000 = 2 seconds.
        progressListener?.invoke((current * 100 / duration).toInt(), ((duration - current + 999) / 1000).toInt())
    }

    companion object {
        private const val PROGRESS_INTERVAL = 500L
    }
}
