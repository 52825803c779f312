package com.alrebex.rcommonlib.nohttp.listener

import com.alrebex.rcommonlib.nohttp.rest.Response

/**
 * 请求结果回调：tag 为响应码，网络失败时为 -1
 */
abstract class RCustomResponseListener<T> {

    /** 响应码 2xx */
    abstract fun onRequestSucceed(tag: Int, t: Response<T>?)

    /** 网络失败，没有响应 */
    abstract fun onRequestFailed(tag: Int, t: Response<T>?)

    /** 响应码不是 2xx */
    abstract fun onCodeError(tag: Int, t: Response<T>?)
}
