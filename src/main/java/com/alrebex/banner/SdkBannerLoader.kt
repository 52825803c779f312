/*
 * Loads banner ads by handing each request to a new BannerLoadTask; the overload without a bid
 * floor passes 0.0.
 */
package com.alrebex.banner

import android.content.Context

import com.alrebex.out.RXSdkAd
import com.alrebex.out.RXSdkAdWrapper

internal class SdkBannerLoader : RXSdkAdWrapper() {

    override fun loadBanner(context: Context, unitId: String, bidFloor: Double, adListener: RXSdkAd.RXBannerAdListener) {
        // Each call builds its own task object and starts it immediately.
        BannerLoadTask(context, unitId, bidFloor, adListener).load()
    }

    override fun loadBanner(context: Context, unitId: String, adListener: RXSdkAd.RXBannerAdListener) {
        loadBanner(context, unitId, 0.0, adListener)
    }
}
