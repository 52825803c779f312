package com.alrebex.out.banner

/**
 * @Description Banner
 */
interface RXBannerAd {

    /**
     * Sets the RXBannerEventListener for monitoring banner ad events.
     * @param pRXBannerEventListener The listener to be set.
     */
    fun setRXBannerListener(pRXBannerEventListener: RXBannerEventListener)

    /**
     * Renders the banner ad.
     */
    fun render()
}
