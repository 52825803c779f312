/*
 * Schedules delayed tasks on the main thread. Each queue has its own Handler, so off() cancels
 * only that queue's pending tasks.
 */
package com.alrebex.rcommonlib.tools.rqueue

import android.os.Handler
import android.os.Looper

/**
 * 按名称区分的延时任务队列，任务在主线程执行
 */
class RQueue private constructor(val name: String) {
    private val handler = Handler(Looper.getMainLooper())

    /** 开始编排任务 */
    fun go(): RQueue = this

    /** 延时 [delayMillis] 毫秒后执行 [task]，参数为本队列与延时 */
    fun onDelayed(delayMillis: Long, task: (RQueue, Long) -> Unit): RQueue {
        // Delays count from each call and are not chained: onDelayed(1000) followed by
        // onDelayed(500) runs the second task first.
        handler.postDelayed({ task(this, delayMillis) }, delayMillis)
        return this
    }

    /** 取消未执行的任务 */
    fun off() {
        handler.removeCallbacksAndMessages(null)
    }

    /** 释放队列，未执行的任务不再执行 */
    fun release() {
        off()
    }

    companion object {
        @JvmStatic
        fun queue(name: String): RQueue = RQueue(name)
    }
}
