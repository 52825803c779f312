/*
 * Stand-in for the ExoPlayer (2.8-era API) that the SDK ships repackaged: a player is a renderer, not rebuilt here.
 * It decodes nothing: once prepared it reports ready, its position runs with the clock while it plays, and at the
 * media's end it reports ended. The media lasts until the end of its "#t=start,end" fragment (seconds), else 30 s;
 * a media without a URI fails as a source error.
 */
package com.alrebex.playercommon.exoplayer2;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.alrebex.playercommon.exoplayer2.source.ExtractorMediaSource;
import com.alrebex.playercommon.exoplayer2.source.MediaSource;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class SimpleExoPlayer {
    private static final long DEFAULT_DURATION_MS = 30000;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<Player.EventListener> listeners = new CopyOnWriteArrayList<>();
    private final Runnable end = this::end;
    private int state = Player.STATE_IDLE;
    private boolean playWhenReady;
    private long duration;
    private long position;
    private long playingSince = -1;
    private float volume = 1f;

    public void addListener(Player.EventListener listener) {
        listeners.add(listener);
    }

    public void prepare(MediaSource mediaSource) {
        Uri uri = ((ExtractorMediaSource) mediaSource).getUri();
        if (uri == null || uri.toString().isEmpty()) {
            handler.post(() -> {
                for (Player.EventListener listener : listeners) {
                    listener.onPlayerError(ExoPlaybackException.createForSource(new IOException("no media to play")));
                }
            });
            return;
        }
        duration = durationOf(uri);
        handler.post(() -> {
            // ExoPlayer passes through STATE_BUFFERING before READY; this stub jumps straight from
            // IDLE to READY.
            setState(Player.STATE_READY);
            play();
        });
    }

    private static long durationOf(Uri uri) {
        String fragment = uri.getFragment();
        if (fragment != null && fragment.startsWith("t=") && fragment.contains(",")) {
            return (long) (Double.parseDouble(fragment.substring(fragment.indexOf(',') + 1)) * 1000);
        }
        return DEFAULT_DURATION_MS;
    }

    /**
     * Unlike ExoPlayer, this stub calls no onPlayerStateChanged when only playWhenReady changes.
     */
    public void setPlayWhenReady(boolean playWhenReady) {
        this.playWhenReady = playWhenReady;
        if (playWhenReady) {
            play();
        } else {
            position = getCurrentPosition();
            playingSince = -1;
            handler.removeCallbacks(end);
        }
    }

    private void play() {
        if (state == Player.STATE_READY && playWhenReady && playingSince < 0) {
            playingSince = SystemClock.elapsedRealtime();
            handler.postDelayed(end, duration - position);
        }
    }

    private void end() {
        position = duration;
        playingSince = -1;
        setState(Player.STATE_ENDED);
    }

    private void setState(int state) {
        this.state = state;
        for (Player.EventListener listener : listeners) {
            listener.onPlayerStateChanged(playWhenReady, state);
        }
    }

    public long getCurrentPosition() {
        return playingSince < 0 ? position : Math.min(duration, position + SystemClock.elapsedRealtime() - playingSince);
    }

    public long getDuration() {
        return duration;
    }

    /**
     * This stub only moves the position: ExoPlayer reports the seek and leaves STATE_ENDED, while
     * this stub stays ended.
     */
    public void seekTo(long positionMs) {
        position = Math.min(positionMs, duration);
        if (playingSince >= 0) {
            playingSince = SystemClock.elapsedRealtime();
            handler.removeCallbacks(end);
            handler.postDelayed(end, duration - position);
        }
    }

    /**
     * Only stored in this stub, which plays no sound; ExoPlayer applies the volume to its audio
     * output.
     */
    public void setVolume(float volume) {
        this.volume = volume;
    }

    public void release() {
        handler.removeCallbacksAndMessages(null);
        listeners.clear();
        state = Player.STATE_IDLE;
    }
}
