/*
 * Boolean branch helpers that return the receiver for chaining, a copy of a collection without its
 * nulls, and main-thread checks.
 */
package com.alrebex.rcommonlib.utils

import android.os.Looper

import java.util.ArrayList

inline fun Boolean.runTrue(blockTrue: () -> Unit) = apply { if (this) blockTrue() }
inline fun Boolean.runFalse(blockFalse: () -> Unit) = apply { if (!this) blockFalse() }

inline fun <T> getSnapshot(other: Collection<T?>): List<T> {
    return ArrayList<T>(other.size).apply { for (item in other) if (item != null) add(item) }
}

fun isOnBackgroundThread() = !isOnMainThread()

/**
 * A thread with no Looper yields null here, so it counts as a background thread.
 */
fun isOnMainThread() = Looper.myLooper() == Looper.getMainLooper()
