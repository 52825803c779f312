/*
 * Callbacks through which a flow icon ad reports its lifecycle; each gets the placement's
 * RXAdInfo, and the two failure callbacks also get an RXError.
 */
package com.alrebex.out.flowicon

import com.alrebex.RXError
import com.alrebex.out.RXAdInfo

interface RXFlowIconEventListener {

    fun onShow(adInfo: RXAdInfo)

    fun onHide(adInfo: RXAdInfo)

    fun onCreated(adInfo: RXAdInfo)

    fun onCreateError(adInfo: RXAdInfo, error: RXError)

    fun onShowFailure(adInfo: RXAdInfo, error: RXError)

    fun onClick(adInfo: RXAdInfo)

    fun onDismiss(adInfo: RXAdInfo)
}
