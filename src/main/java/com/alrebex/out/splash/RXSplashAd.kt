/*
 * Contract for a splash ad: attach a listener, check readiness, and build its view.
 */
package com.alrebex.out.splash

import android.app.Activity
import android.view.View

/**
 * @Description 开屏广告
 */
interface RXSplashAd {
    fun setEventListener(eventListener: RXSplashEventListener)

    /**
     * Implementations that do not override this report ready.
     */
    fun isReady(): Boolean = true

    fun getSplashView(activity: Activity): View
}
