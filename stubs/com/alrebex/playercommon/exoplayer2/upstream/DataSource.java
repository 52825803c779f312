/* Stand-in for the ExoPlayer (2.8-era API) that the SDK ships repackaged: a player is a renderer, not rebuilt here. */
package com.alrebex.playercommon.exoplayer2.upstream;

public interface DataSource {
    interface Factory {
        DataSource createDataSource();
    }
}
