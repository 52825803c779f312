/*
 * Banner display callbacks. Show, click and close carry the ad info, while a successful render
 * hands over the rendered View instead.
 */
package com.alrebex.out.banner

import android.view.View

import com.alrebex.RXError
import com.alrebex.out.RXAdInfo

interface RXBannerEventListener {

    fun onAdShow(pAdInfo: RXAdInfo)

    fun onAdClick(pAdInfo: RXAdInfo)

    fun onAdClose(pAdInfo: RXAdInfo)

    fun onRenderFail(pAdInfo: RXAdInfo, pError: RXError)

    fun onRenderSuccess(pView: View)
}
