/*
 * Load states shared by the load tasks. RStatusInt lets lint check that an Int holds one of the
 * three values.
 */
package com.alrebex.constants

import androidx.annotation.IntDef

/**
 * 广告加载、展示状态
 */
object RStatus {
    const val IDLE = 0
    const val RUNNING = 1
    const val FINISHED = 2

    @IntDef(IDLE, RUNNING, FINISHED)
    @Retention(AnnotationRetention.SOURCE)
    annotation class RStatusInt
}
