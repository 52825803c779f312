/*
 * Debounces clicks: a click is passed to onSingleClick only if more than intervalMillis has passed
 * since the last accepted click; otherwise it goes to onFastClick.
 */
package com.alrebex.rcommonlib.view

import android.view.View

abstract class OnSingleClickListener @JvmOverloads constructor(private var intervalMillis: Long = 1000L) : View.OnClickListener {
    private var lastClickMillis: Long = 0


    override fun onClick(v: View?) {
        val currClickMillis = System.currentTimeMillis()
        if (currClickMillis - lastClickMillis > intervalMillis) {
            onSingleClick(v)
            // Only accepted clicks move the timestamp, so a burst of rapid taps never extends the
            // wait.
            lastClickMillis = currClickMillis
        } else {
            onFastClick(v)
        }
    }


    open fun onFastClick(v: View?) {}

    abstract fun onSingleClick(v: View?)

}
