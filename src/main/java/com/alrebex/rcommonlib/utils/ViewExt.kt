/*
 * Two ways to judge whether a view is shown enough: one measures the part of the view left
 * unclipped, the other only compares the view's size with a fraction of the screen's.
 */
package com.alrebex.rcommonlib.utils

import android.content.res.Configuration
import android.graphics.Rect
import android.view.View

fun View.isViewVisible(percent:Float = 0.66f): Boolean {
    val rect=Rect()
    val isVisible=getLocalVisibleRect(rect)
    if(!isVisible) return false
    val viewHeight=height.toDouble()
    val viewWidth=width.toDouble()
    // Only the first clipped edge, checked in the order left, right, top, bottom, sets the ratio;
    // width 200 with rect.left 50 gives 150/200 = 0.75, above the default 0.66.
    var ratio = if (rect.left != 0) (viewWidth - rect.left) / viewWidth
    else if (rect.right != width) rect.right / viewWidth
    else if (rect.top != 0) (viewHeight - rect.top) / viewHeight
    else if (rect.bottom == height) 1.0
    else rect.bottom / viewHeight
    return ratio > percent
}

fun View.visibleOnScreenPercent(percent:Float = 0.75f): Boolean {
    val width = width
    val height = height
    val isLandscape = resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val isRotation = rotation % 180 > 0

    // Width takes the shorter display side and height the longer, so a 1080x1920 portrait screen
    // with no rotation and 0.75 requires at least 810x1440.
    val viewPortWidth = resources.displayMetrics.widthPixels.coerceAtMost(resources.displayMetrics.heightPixels)
    val viewPortHeight = resources.displayMetrics.widthPixels.coerceAtLeast(resources.displayMetrics.heightPixels)


    val minWidth = if (isRotation) {
        if (isLandscape) {
            (viewPortWidth * percent).toInt()
        } else {
            (viewPortHeight * percent).toInt()
        }
    } else if (isLandscape) {
        (viewPortHeight * percent).toInt()
    } else {
        (viewPortWidth * percent).toInt()
    }

    val minHeight = if (isRotation) {
        if (isLandscape) {
            (viewPortHeight * percent).toInt()
        } else {
            (viewPortWidth * percent).toInt()
        }
    } else if (isLandscape) {
        (viewPortWidth * percent).toInt()
    } else {
        (viewPortHeight * percent).toInt()
    }
    return width >= minWidth && height >= minHeight
}
