/*
 * Turns a load result into the integrator's callback. A loaded offer becomes a new FlowIconAd with
 * its setting. A failure passes the error along with the unit's RXAdInfo.
 */
package com.alrebex.flowicon

import com.alrebex.RXError
import com.alrebex.cache.database.entity.OfferFlowIcon
import com.alrebex.cache.database.entity.Setting
import com.alrebex.out.RXAdInfo
import com.alrebex.out.RXSdkAd

/**
 * 将 FlowIconLoadTask 的结果转给接入方的 RXFlowIconAdListener
 */
internal class FlowIconAdListenerAdapter(private val adListener: RXSdkAd.RXFlowIconAdListener) : FlowIconLoadTask.Listener {

    override fun onLoaded(offer: OfferFlowIcon, setting: Setting) {
        adListener.success(RXAdInfo(offer.unitId), FlowIconAd(offer, setting))
    }

    override fun onFailure(unitId: String, error: RXError) {
        adListener.failure(RXAdInfo(unitId), error)
    }
}
