/*
 * Starts a native load for a requested number of ads by creating a NativeLoadTask and calling load
 * on it; leaving out the bid floor means a floor of 0.0.
 */
package com.alrebex.nativead

import android.content.Context

import com.alrebex.out.RXSdkAd
import com.alrebex.out.RXSdkAdWrapper

class SdkNativeLoader : RXSdkAdWrapper() {
    override fun loadNative(context: Context, unitId: String, requestNum: Int, bidFloor: Double, adListener: RXSdkAd.RXNativeAdListener) {
        NativeLoadTask(context, unitId, requestNum, bidFloor, adListener).load()
    }

    override fun loadNative(context: Context, unitId: String, requestNum: Int, adListener: RXSdkAd.RXNativeAdListener) {
        loadNative(context, unitId, requestNum, 0.0, adListener)
    }
}
