/*
 * Loads a native icon ad for a unit ID by moving the work onto a background thread, where a
 * NativeIconLoadTask runs and reports to the listener.
 */
package com.alrebex.nativeicon

import com.alrebex.out.RXSdkAd
import com.alrebex.out.RXSdkAdWrapper
import com.alrebex.rcommonlib.tools.ThreadPoolManage

class SdkNativeIconLoader: RXSdkAdWrapper() {
    private fun startIconLoad(unitId: String, adListener: RXSdkAd.RXNativeIconAdListener) {
        NativeIconLoadTask(unitId, 0.0, adListener).load()
    }

    override fun loadNativeIcon(
        unitId: String,
        adListener: RXSdkAd.RXNativeIconAdListener
    ) {
        // The caller returns at once because the load is only queued here.
        ThreadPoolManage.runOnSubThread {
            startIconLoad(unitId, adListener)
        }
    }
}
