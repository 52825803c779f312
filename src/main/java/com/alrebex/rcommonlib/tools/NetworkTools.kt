/*
 * Describes the active connection as a short string.
 */
package com.alrebex.rcommonlib.tools

import android.content.Context
import android.net.ConnectivityManager

object NetworkTools {

    /**
     * @return 当前网络类型：wifi、移动网络的子类型名（如 LTE），无网络为 none
     */
    fun getNetType(context: Context): String {
        return try {
            val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val info = manager.activeNetworkInfo ?: return "none"
            // Mobile networks give the subtype name, or the type name when that is null. Any
            // exception, such as a missing permission, yields none.
            if (info.type == ConnectivityManager.TYPE_WIFI) "wifi" else info.subtypeName ?: info.typeName
        } catch (e: Exception) {
            "none"
        }
    }
}
