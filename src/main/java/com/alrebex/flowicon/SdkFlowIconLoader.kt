/*
 * Hands each flow icon load request to a sub thread, where a load task is built from the unit id
 * and the adapted listener and started.
 */
package com.alrebex.flowicon

import com.alrebex.out.RXSdkAd
import com.alrebex.out.RXSdkAdWrapper
import com.alrebex.rcommonlib.tools.ThreadPoolManage

class SdkFlowIconLoader : RXSdkAdWrapper() {

    override fun loadFlowIcon(unitId: String, adListener: RXSdkAd.RXFlowIconAdListener) {
        // The caller's thread returns without waiting for the load.
        ThreadPoolManage.runOnSubThread {
            startLoad(unitId, adListener)
        }
    }

    companion object {
        // Runs on a worker thread and starts the actual flow icon request.
        private fun startLoad(unitId: String, adListener: RXSdkAd.RXFlowIconAdListener) {
            FlowIconLoadTask(unitId, 0.0, FlowIconAdListenerAdapter(adListener)).load()
        }
    }
}
