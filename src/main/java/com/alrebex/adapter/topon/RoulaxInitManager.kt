/*
 * Funnels concurrent requests to start the SDK into a single RXSDK.init call. Callers arriving
 * while a start-up is pending are queued, and all queued listeners hear the one reported result.
 */
package com.alrebex.adapter.topon

import com.alrebex.RXError
import com.alrebex.RXSDK
import com.alrebex.RXSDK.RXSDKInitListener

object RoulaxInitManager {

    @Volatile
    private var isIniting = false

    /**
     * Guards itself and isIniting; every read and write of either happens inside synchronized on
     * this list.
     */
    private val mRoulaxInitListeners = mutableListOf<RXSDKInitListener>()

    fun init(appId: String, listener: RXSDKInitListener) {
        synchronized(mRoulaxInitListeners) {
            // Already initialized: the caller is answered at once and never queued.
            if(RXSDK.isInitialized()) {
                listener.onSDKInitSuccess()
            }else {
                mRoulaxInitListeners.add(listener)
                // A start-up is already pending, so this listener only waits for its result.
                if (isIniting) return

                isIniting = true
                RXSDK.init(appId, object : RXSDKInitListener {
                    override fun onSDKInitSuccess() {
                        synchronized(mRoulaxInitListeners) {
                            mRoulaxInitListeners.forEach {
                                it.onSDKInitSuccess()
                            }
                            mRoulaxInitListeners.clear()
                            isIniting = false
                        }
                    }

                    override fun onSDKInitFailure(error: RXError) {
                        synchronized(mRoulaxInitListeners) {
                            mRoulaxInitListeners.forEach {
                                it.onSDKInitFailure(error)
                            }
                            // Emptying the queue and dropping the flag lets the next init call
                            // retry from scratch.
                            mRoulaxInitListeners.clear()
                            isIniting = false
                        }
                    }
                })
            }
        }
    }
}
