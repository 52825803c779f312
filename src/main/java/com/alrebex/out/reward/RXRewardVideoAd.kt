package com.alrebex.out.reward

/**
 * @Description 激励视屏广告
 */
interface RXRewardVideoAd {

    /**
     * Sets the RXRewardVideoEventListener for monitoring reward video ad events.
     * @param listener The listener to be set.
     */
    fun setRewardVideoEventListener(listener: RXRewardVideoEventListener)

    /**
     * Checks if the reward video ad is ready to be displayed.
     * @return True if the ad is ready, false otherwise.
     */
    fun isReady(): Boolean

    /**
     * Displays the reward video ad.
     */
    fun show()

    /**
     * Releases the resources associated with the reward video ad.
     */
    fun release()

    /**
     * 设置奖励视频关闭提示文本
     * 
     * @param text 关闭提示文本
     */
    fun setAlertDialogText(text: String)
}
