package com.alrebex.out.reward

import com.alrebex.RXError
import com.alrebex.out.RXAdInfo

/**
 * Reward video events, each given the ad's RXAdInfo; the reward has its own callback.
 */
interface RXRewardVideoEventListener {

    fun onAdShow(adInfo: RXAdInfo)

    fun onAdShowFail(adInfo: RXAdInfo, error: RXError)

    fun onAdClick(adInfo: RXAdInfo)

    fun onAdClose(adInfo: RXAdInfo)

    fun onRewarded(adInfo: RXAdInfo)
}
