/*
 * Splash ad requests are moved onto a worker thread, where a SplashAdLoader gets the unit id,
 * timeout, bid floor and an adapter-wrapped listener, then loads.
 */
package com.alrebex.splash

import com.alrebex.out.RXSdkAd
import com.alrebex.out.RXSdkAdWrapper
import com.alrebex.rcommonlib.tools.ThreadPoolManage

class SdkSplashLoader : RXSdkAdWrapper() {

    private fun loadSplashAd(unitId: String, timeoutMs: Int,
                             bidFloor: Double, adListener: RXSdkAd.RXSplashAdListener) {
        SplashAdLoader(unitId, timeoutMs,  bidFloor, SplashAdListenerAdapter(adListener)).load()
    }

    override fun loadSplash(unitId: String, timeout: Int, bidFloor: Double, adListener: RXSdkAd.RXSplashAdListener) {
        // Loading is handed to ThreadPoolManage's sub thread instead of running on the caller's
        // thread.
        ThreadPoolManage.runOnSubThread {
            loadSplashAd(unitId, timeout,  bidFloor, adListener)
        }
    }

    override fun loadSplash(unitId: String, timeout: Int, adListener: RXSdkAd.RXSplashAdListener) {
        // Without a bid floor, 0.0 is passed.
        loadSplash(unitId, timeout, 0.0, adListener)
    }
}
