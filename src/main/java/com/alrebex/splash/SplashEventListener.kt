package com.alrebex.splash

import com.alrebex.out.RXAdInfo

/**
 * RXSplashView 的事件
 */
interface SplashEventListener {

    fun onShow(adInfo: RXAdInfo)

    fun onClick(adInfo: RXAdInfo)

    /** @param isClick 由跳过按钮关闭为 true，倒计时结束为 false */
    fun onDismiss(adInfo: RXAdInfo, isClick: Boolean)
}
