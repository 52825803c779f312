/*
 * Converts dp, sp and px values using the context's display metrics.
 */
package com.alrebex.rcommonlib.ext

import android.content.Context
import android.util.TypedValue

fun dip2px(context: Context, value: Float): Int {
    val scale = context.resources.displayMetrics.density
    // Adding 0.5 before truncation rounds non-negative results: density 2.0 and 10.3 give 21.1, so
    // 21.
    return (value * scale + 0.5f).toInt()
}

fun px2dip(context: Context, value: Float): Int{
    val scale = context.resources.displayMetrics.density
    return (value / scale + 0.5f).toInt()
}

fun sp2px(context: Context, spVal:Float):Float{// 将sp值转换为px值，保证文字大小不变
    return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, spVal, context.resources.displayMetrics);
}
