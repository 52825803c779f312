/*
 * Holds one player data source factory for the whole process. It is built lazily on the first
 * request from the application context, using the SDK user agent.
 */
package com.alrebex.playercommon.business

import android.content.Context

import com.alrebex.Const
import com.alrebex.playercommon.exoplayer2.upstream.DataSource
import com.alrebex.playercommon.exoplayer2.upstream.DefaultDataSourceFactory

/**
 * 播放器的数据源，整个应用共用一个
 */
object RoulaxExoManager {

    @Volatile
    private var dataSourceFactory: DataSource.Factory? = null

    fun getCacheDataSourceFactory(context: Context): DataSource.Factory {
        // Double-checked locking: the volatile read skips the lock once the factory exists, and
        // the second check keeps two threads from each building one.
        return dataSourceFactory ?: synchronized(this) {
            dataSourceFactory ?: DefaultDataSourceFactory(context.applicationContext, Const.WebKitConfig.userAgent)
                .also { dataSourceFactory = it }
        }
    }
}
