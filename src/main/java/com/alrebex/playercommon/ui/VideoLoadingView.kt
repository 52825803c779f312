/*
 * A half-transparent black overlay with a centered spinner. Because it is clickable, it consumes
 * touches, so views underneath get none while it is shown.
 */
package com.alrebex.playercommon.ui

import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.ProgressBar

/**
 * 点击跳转期间盖在视频上的加载视图
 */
class VideoLoadingView(context: Context) : FrameLayout(context) {

    init {
        setBackgroundColor(Color.parseColor("#80000000"))
        isClickable = true
        addView(ProgressBar(context), LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER))
    }
}
