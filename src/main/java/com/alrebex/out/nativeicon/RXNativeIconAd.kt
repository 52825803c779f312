package com.alrebex.out.nativeicon

/**
 * @Description 原生图标
 */
interface RXNativeIconAd {

    /**
     * Gets the icon resource of the native icon.
     * @return The icon resource of the native icon.
     */
    fun getIconResource(): String

    /**
     * Sets the RXNativeIconEventListener for monitoring native icon ad events.
     * @param pRXNativeIconEventListener The listener to be set.
     */
    fun setRXNativeIconListener(pRXNativeIconEventListener: RXNativeIconEventListener)

    /**
     * Performs a click action on the native icon ad.
     */
    fun click()
}
