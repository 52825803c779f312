/*
 * Callback contract for an interactive H5 ad page covering click, show, progress, reward,
 * page-load and close events; two methods take the same four jump fields, and none has a default
 * body, so implementers must supply every one.
 */
package com.alrebex.click.listener

interface OnJSInterfaceListener {
    fun onClickInteractive();
    fun onInteractiveShowSuccess()
    fun onInteractiveShowFailed(error: String)
    fun onProgress(progress: Int)
    fun onRewarded()
    fun onJump2OutSideBrowser(
        pageindexid:String,
        packagename:String,
        jumpurl:String,
        jumptyp:Int
    )
    fun onAdSelected(
        pageindexid:String,
        packagename:String,
        jumpurl:String,
        jumptyp:Int
    )
    fun onH5PageLoadStart()
    fun onH5PageLoadFailed(error:String)
    fun onH5PageLoadSuccess()
    fun onAdSelectShowSuccess(showMode:Int)
    fun onAdClosed()
}
