package com.alrebex.out.flowicon.interfaces

interface OnFlowIdelCallback {

    /**
     * @param isIdel true when the flow icon turns half hidden for being idle, false when it is lit again
     */
    fun onFlowIdel(isIdel: Boolean)
}
