/*
 * Routes both reward video load entry points to a RewardVideoRequest; the overload without a bid
 * floor passes 0.0.
 */
package com.alrebex.reward

import com.alrebex.out.RXSdkAd
import com.alrebex.out.RXSdkAdWrapper

class SdkRewardVideoLoader : RXSdkAdWrapper() {
    override fun loadRewardVideo(unitId: String, bidFloor: Double, adListener: RXSdkAd.RXRewardVideoAdListener) {
        RewardVideoRequest(unitId, bidFloor, adListener).load()
    }

    override fun loadRewardVideo(unitId: String, adListener: RXSdkAd.RXRewardVideoAdListener) {
        loadRewardVideo(unitId, 0.0, adListener)
    }
}
