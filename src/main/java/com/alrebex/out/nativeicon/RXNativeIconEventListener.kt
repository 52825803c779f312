/*
 * Native icon display callbacks: show success or failure, a refresh with an optional message,
 * close, and a reward event, each given the ad info.
 */
package com.alrebex.out.nativeicon

import com.alrebex.RXError
import com.alrebex.out.RXAdInfo

interface RXNativeIconEventListener {

    fun onAdShowSuccess(adInfo: RXAdInfo)

    fun onAdShowFailure(adInfo: RXAdInfo, error: RXError)

    fun onRefresh(adInfo: RXAdInfo, message: String?)

    fun onClosed(adInfo: RXAdInfo)

    fun onRewarded(adInfo: RXAdInfo)
}
