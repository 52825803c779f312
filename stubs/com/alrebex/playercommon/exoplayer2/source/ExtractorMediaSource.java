/* Stand-in for the ExoPlayer (2.8-era API) that the SDK ships repackaged: a player is a renderer, not rebuilt here. */
package com.alrebex.playercommon.exoplayer2.source;

import android.net.Uri;

import com.alrebex.playercommon.exoplayer2.upstream.DataSource;

public final class ExtractorMediaSource implements MediaSource {
    private final Uri uri;

    private ExtractorMediaSource(Uri uri) {
        this.uri = uri;
    }

    public Uri getUri() {
        return uri;
    }

    public static final class Factory {
        public Factory(DataSource.Factory dataSourceFactory) {
        }

        public ExtractorMediaSource createMediaSource(Uri uri) {
            return new ExtractorMediaSource(uri);
        }
    }
}
