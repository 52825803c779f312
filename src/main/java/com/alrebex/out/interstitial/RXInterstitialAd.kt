package com.alrebex.out.interstitial

/**
 * @Description 插屏
 */
interface RXInterstitialAd {

    /**
     * Sets the RXInterstitialEventListener for monitoring interstitial ad events.
     * @param listener The listener to be set.
     */
    fun setInterstitialEventListener(listener: RXInterstitialEventListener)

    /**
     * Checks if the interstitial ad is ready to be displayed.
     * @return True if the ad is ready, false otherwise.
     */
    fun isReady(): Boolean

    /**
     * Displays the interstitial ad.
     */
    fun show()

    /**
     * Releases the resources associated with the interstitial ad.
     */
    fun release()
}
