/*
 * Native ad display callbacks with the same shape as the banner ones. Show, click and close carry
 * the ad info, and a successful render passes the View.
 */
package com.alrebex.out.nativead

import android.view.View

import com.alrebex.RXError
import com.alrebex.out.RXAdInfo

interface RXNativeEventListener {

    fun onAdShow(pAdInfo: RXAdInfo)

    fun onAdClick(pAdInfo: RXAdInfo)

    fun onAdClose(pAdInfo: RXAdInfo)

    fun onRenderFail(pAdInfo: RXAdInfo, pError: RXError)

    fun onRenderSuccess(pView: View)
}
