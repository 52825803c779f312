/*
 * Runs work on the main thread through one shared Handler, or on one shared cached thread pool.
 */
package com.alrebex.rcommonlib.tools

import android.os.Handler
import android.os.Looper

import java.util.concurrent.Executors

object ThreadPoolManage {
    private val mainHandler = Handler(Looper.getMainLooper())
    private val executor = Executors.newCachedThreadPool()

    @JvmStatic
    @JvmOverloads
    fun runOnUiThread(runnable: Runnable, delayMillis: Long = 0) {
        // On the main thread with no delay the runnable runs immediately; otherwise it is posted
        // to run later.
        if (delayMillis <= 0 && Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run()
        } else {
            mainHandler.postDelayed(runnable, delayMillis)
        }
    }

    @JvmStatic
    fun runOnSubThread(runnable: Runnable) {
        executor.execute(runnable)
    }
}
