/*
 * Subclasses SonicCacheInterceptor, passing null to its constructor, and overrides only the cache
 * lookup.
 */
package com.alrebex.adlibrary.web.webview.sonic

import com.alrebex.rcommonlib.sonic.sdk.SonicCacheInterceptor
import com.alrebex.rcommonlib.sonic.sdk.SonicSession

internal class SonicCacheStub : SonicCacheInterceptor(null) {

    /**
     * Ignores the session, which may be null, and returns an empty string.
     */
    override fun getCacheData(session: SonicSession?): String {
        return ""
    }
}
