package com.alrebex.out.flowicon

import com.alrebex.out.flowicon.interfaces.OnFlowIdelCallback

/**
 * @Description 悬浮图标配置项
 */
class FlowConfig private constructor(
    var flowIdelCallback: OnFlowIdelCallback? = null,
    var flowEventListener: RXFlowIconEventListener? = null,
    var location: Pair<Int, Int> = Pair(0, 0),
    var dragEnable: Boolean = true,
    var immersionStatusBar: Boolean = false
) {

    /**
     * 构建 FlowConfig 的 Builder 类
     */
    class Builder {
        private val flowConfig: FlowConfig = FlowConfig()

        /**
         * @param eventListener 设置 flow 各种事件监听的回调
         */
        fun setFlowEventListener(eventListener: RXFlowIconEventListener): Builder {
            flowConfig.flowEventListener = eventListener
            return this
        }

        /**
         * @param callback 设置 Flow 空闲时的回调
         */
        fun setFlowIdelCallback(callback: OnFlowIdelCallback): Builder {
            flowConfig.flowIdelCallback = callback
            return this
        }

        /**
         * @param x 设置 Flow 的展示位置 x
         * @param y 设置 Flow 的展示位置 y
         */
        fun setLocation(x: Int, y: Int): Builder {
            flowConfig.location = Pair(x, y)
            return this
        }

        /**
         * @param dragEnable 是否允许拖动 Flow
         */
        fun setDragEnable(dragEnable: Boolean): Builder {
            flowConfig.dragEnable = dragEnable
            return this
        }

        fun setImmersionStatusBar(immersionStatusBar: Boolean): Builder {
            this.flowConfig.immersionStatusBar = immersionStatusBar
            return this
        }

        /**
         * @return 返回构建好的 FlowConfig 对象
         */
        fun build(): FlowConfig {
            return flowConfig
        }
    }
}
