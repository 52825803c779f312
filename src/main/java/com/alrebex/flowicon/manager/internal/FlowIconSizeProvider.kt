/*
 * Supplies the icon's pixel width and height to a template.
 */
package com.alrebex.flowicon.manager.internal

/**
 * 悬浮图标的尺寸（px）
 */
interface FlowIconSizeProvider {

    fun getWidth(): Int

    fun getHeight(): Int
}
