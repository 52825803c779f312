/*
 * Reads the package name and the app's display label. The label is empty if loading it throws.
 */
package com.alrebex.rcommonlib.utils

import android.content.Context

object AppUtil {

    fun getPackageName(context: Context): String = context.packageName

    fun getAppName(context: Context): String {
        return try {
            context.applicationInfo.loadLabel(context.packageManager).toString()
        } catch (e: Exception) {
            ""
        }
    }
}
