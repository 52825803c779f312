/*
 * Logs debug and error messages under the RXSDK tag unless another tag is given.
 */
package com.alrebex.rcommonlib.utils

import android.util.Log

object RXLogUtil {
    private const val TAG = "RXSDK"

    fun d(msg: String, tag: String = TAG) {
        Log.d(tag, msg)
    }

    fun e(msg: String, tag: String = TAG) {
        Log.e(tag, msg)
    }
}
