package com.alrebex.out.nativead

/**
 * @Description 自渲原生广告
 */
interface RXNativeAd {

    /**
     * Sets the RXNativeEventListener for monitoring native ad events.
     * @param pRXNativeEventListener The listener to be set.
     */
    fun setRXNativeListener(pRXNativeEventListener: RXNativeEventListener)

    /**
     * Renders the native ad.
     */
    fun render()
}
