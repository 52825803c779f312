package com.alrebex.click.bean

import android.content.Context

import com.alrebex.bean.SuperAd

/**
 * 可点击跳转的广告信息
 */
interface ClickableBeanInfo {

    fun getAdinfo(): SuperAd

    fun getApplicationContext(): Context

    fun getUa(): String

    fun getOtherContent(): String

    /**
     * 一次跳转的结果
     * @param url 跳转的链接
     * @param errorMessage 失败原因，成功为 null
     */
    class JumpResult(val url: String, val errorMessage: String? = null)
}
