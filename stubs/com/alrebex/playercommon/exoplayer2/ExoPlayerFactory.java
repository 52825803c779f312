/* Stand-in for the ExoPlayer (2.8-era API) that the SDK ships repackaged: a player is a renderer, not rebuilt here. */
package com.alrebex.playercommon.exoplayer2;

import android.content.Context;

public final class ExoPlayerFactory {
    private ExoPlayerFactory() {
    }

    public static SimpleExoPlayer newSimpleInstance(Context context) {
        return new SimpleExoPlayer();
    }
}
