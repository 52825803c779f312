package com.alrebex.out.flowicon

import android.app.Activity

/**
 * @Description 悬浮图标
 */
interface RXFlowIconAd {

    /**
     * Sets the configuration (events, position, drag) of the flow icon.
     */
    fun setFlowConfig(flowConfig: FlowConfig)

    /**
     * Shows the flow icon over the activity.
     */
    fun show(activity: Activity)

    /**
     * Hides the flow icon; it can be shown again.
     */
    fun hide()

    /**
     * Removes the flow icon.
     */
    fun dismiss()
}
