/*
 * Tracks a load status, a show status and a delayed timeout for each ad unit id, kept in companion
 * maps so every controller built with the same unit id shares the same entries. The constructor
 * sets both statuses to IDLE the first time an id is seen. beginTimeout posts onTimeout on a
 * per-id RQueue, and cancelTimeout turns that queue off and releases it.
 */
package com.alrebex.core

import android.text.TextUtils
import com.alrebex.constants.RStatus
import com.alrebex.rcommonlib.tools.rqueue.RQueue
import java.util.concurrent.ConcurrentHashMap

abstract class AdStatusController(private val unitId: String) {

    companion object {
        private val loadStates = ConcurrentHashMap<String, Int>()
        private val showStates = ConcurrentHashMap<String, Int>()
        private val timeoutQueues = ConcurrentHashMap<String, RQueue>()
    }

    /**
     * Default reaction to an expired delay is to mark loading FINISHED; subclasses override this
     * to add their own handling.
     */
    protected open fun onTimeout() {
        changeLoadState(RStatus.FINISHED)
    }

    protected fun beginTimeout(timeout: Long) {
        if (!TextUtils.isEmpty(unitId) && !timeoutQueues.containsKey(unitId)) {
            timeoutQueues[unitId] = RQueue.queue(unitId)
        }
        // An empty unitId never gets a queue stored for it, so the method returns here without
        // scheduling anything.
        val queue = timeoutQueues[unitId] ?: return
        queue.off()
        queue.go().onDelayed(timeout) { _, _ ->
            onTimeout()
        }
    }

    protected fun cancelTimeout() {
        if (!TextUtils.isEmpty(unitId) && !timeoutQueues.containsKey(unitId)) {
            timeoutQueues[unitId] = RQueue.queue(unitId)
        }
        val queue = timeoutQueues[unitId]
        queue?.off()
        queue?.release()
    }

    protected fun changeLoadState(@RStatus.RStatusInt loadState: Int) {
        loadStates[unitId] = loadState
    }

    @RStatus.RStatusInt
    protected fun getLoadState(): Int = if (TextUtils.isEmpty(unitId)) RStatus.FINISHED else loadStates[unitId]!!

    protected fun changeShowState(@RStatus.RStatusInt showStats: Int) {
        showStates[unitId] = showStats
    }

    @RStatus.RStatusInt
    protected fun getShowState(): Int = if (TextUtils.isEmpty(unitId)) RStatus.FINISHED else showStates[unitId]!!

    init {
        if (!TextUtils.isEmpty(unitId) && !loadStates.containsKey(unitId)) {
            loadStates[unitId] = RStatus.IDLE
        }
        if (!TextUtils.isEmpty(unitId) && !showStates.containsKey(unitId)) {
            showStates[unitId] = RStatus.IDLE
        }
    }
}
