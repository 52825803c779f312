/*
 * Callbacks for one click in this order: onStart, then one of the click-jump pair, then one of the
 * jump-to-target pair. When ClickHelper drives them, all but onStart arrive on the UI thread.
 */
package com.alrebex.click.listener

import com.alrebex.click.bean.ClickableBeanInfo

interface OnClickJumpListener {

    fun onStart(pClickableBeanInterface: ClickableBeanInfo)

    fun onClickJumpSuccess(pClickableBeanInterface: ClickableBeanInfo, jumpResult: ClickableBeanInfo.JumpResult?)

    fun onClickJumpFailure(pClickableBeanInterface: ClickableBeanInfo, jumpResult: ClickableBeanInfo.JumpResult?)

    fun onJump2TargetSuccess(pClickableBeanInterface: ClickableBeanInfo, jumpResult: ClickableBeanInfo.JumpResult?)

    fun onJump2TargetFailure(pClickableBeanInterface: ClickableBeanInfo, jumpResult: ClickableBeanInfo.JumpResult?)
}
