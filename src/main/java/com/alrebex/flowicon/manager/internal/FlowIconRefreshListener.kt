package com.alrebex.flowicon.manager.internal

/**
 * 悬浮图标模板的刷新与可见性回调
 */
interface FlowIconRefreshListener {

    /** 模板显示了新的 offer */
    fun onRefresh()

    /** 模板所在窗口的可见性变化（没有待刷新的 offer 时） */
    fun onVisibilityChanged(visibility: Int)
}
