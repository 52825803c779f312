/*
 * Resolves an ad click to its landing link on a worker thread, then opens it on the UI thread.
 * clickAndJump2Target reports onStart and resolves the link with followRedirects when the ad asks
 * for it. It then reports the click outcome and only afterwards calls jump with the target picked
 * by targetOf. The jump is attempted even when resolving failed, using the unresolved click link.
 */
package com.alrebex.click

import android.content.Context
import android.content.Intent
import android.net.Uri

import com.alrebex.click.bean.ClickableBeanInfo
import com.alrebex.click.listener.OnClickJumpListener
import com.alrebex.rcommonlib.tools.ThreadPoolManage
import com.alrebex.rcommonlib.utils.RXLogUtil

import java.net.HttpURLConnection
import java.net.URI
import java.net.URL

/**
 * 广告点击跳转：先在子线程跟随点击链接的重定向找到落地链接（isWebviewSpider 为 true 时），
 * 再按跳转方式打开：[JUMP_TYPE_MARKET] 在 Google Play 打开应用详情，其他在浏览器打开落地链接。
 */
class ClickHelper(private val context: Context, private val unitId: String) {

    fun clickAndJump2Target(clickable: ClickableBeanInfo, listener: OnClickJumpListener) {
        val ad = clickable.getAdinfo()
        listener.onStart(clickable)
        ThreadPoolManage.runOnSubThread {
            val clickUrl = ad.getClickJumpUrl()
            val result = try {
                // Any exception while following redirects keeps the original click link and
                // records the message, so errorMessage is null only on success.
                ClickableBeanInfo.JumpResult(if (ad.isWebviewSpider()) followRedirects(clickUrl) else clickUrl)
            } catch (e: Exception) {
                ClickableBeanInfo.JumpResult(clickUrl, e.toString())
            }
            ThreadPoolManage.runOnUiThread({
                if (result.errorMessage == null) {
                    listener.onClickJumpSuccess(clickable, result)
                } else {
                    listener.onClickJumpFailure(clickable, result)
                }
                // Runs after either click callback, so listeners always see a click result before
                // a jump result.
                jump(clickable, targetOf(ad.getClickJumpType(), result.url, ad.getPackageName()), listener)
            })
        }
    }

    private fun targetOf(jumpType: Int, url: String, packageName: String): String {
        if (jumpType == JUMP_TYPE_MARKET && packageName.isNotEmpty() && !url.startsWith("market://")) {
            return "market://details?id=$packageName"
        }
        return url
    }

    private fun jump(clickable: ClickableBeanInfo, target: String, listener: OnClickJumpListener) {
        val result = ClickableBeanInfo.JumpResult(target)
        try {
            // NEW_TASK is required because context need not be an Activity. Any failure to start,
            // such as no app handling the scheme, goes to onJump2TargetFailure.
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(target)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
            RXLogUtil.d("unit $unitId jumps to $target")
            listener.onJump2TargetSuccess(clickable, result)
        } catch (e: Exception) {
            listener.onJump2TargetFailure(clickable, ClickableBeanInfo.JumpResult(target, e.toString()))
        }
    }

    /** 跟随 http(s) 重定向，返回最后的链接（非 http 链接，如 market:// 即为落地） */
    private fun followRedirects(clickUrl: String): String {
        var url = clickUrl
        repeat(MAX_REDIRECTS) {
            if (!url.startsWith("http")) return url
            val connection = URL(url).openConnection() as HttpURLConnection
            try {
                connection.instanceFollowRedirects = false
                connection.connectTimeout = 10000
                connection.readTimeout = 10000
                val location = connection.getHeaderField("Location")
                // A response outside 300..399, or one without a Location header, means the current
                // url is the landing page.
                if (connection.responseCode !in 300..399 || location == null) return url
                url = URI(url).resolve(location).toString()
            } finally {
                connection.disconnect()
            }
        }
        // After MAX_REDIRECTS hops the last url is returned, even if it would still redirect.
        return url
    }

    companion object {
        /** 跳转方式：在 Google Play 打开（其他方式在浏览器打开） */
        const val JUMP_TYPE_MARKET = 1

        private const val MAX_REDIRECTS = 10
    }
}
