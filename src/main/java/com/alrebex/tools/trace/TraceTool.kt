/*
 * Wraps RXTrace setup and custom-data calls, catching any Throwable so that a failure only logs an
 * error instead of propagating. init registers TraceBuriedSender through
 * SenderFactoryClassProvider.
 */
package com.alrebex.tools.trace

import android.app.Application

import com.alrebex.rcommonlib.utils.RXLogUtil
import com.alrebex.trace.RXTrace
import com.alrebex.trace.config.CoreConfigurationBuilder

object TraceTool {

    fun init(context: Application) {
        try {
            RXTrace.init(
                context,
                CoreConfigurationBuilder()
                    .enable(true)
                    .addReportSender(SenderFactoryClassProvider)
                    .build()
            )
        } catch (e: Throwable) {
            // Catching Throwable also covers class-loading errors when the trace classes aren't
            // present.
            RXLogUtil.e("TraceTool#init RXTrace library of this ad type is missing")
        }
    }

    /**
     * 设置自定义参数
     */
    fun setCustomData(key: String, value: String) {
        try {
            RXTrace.setCustomData(key, value)
        }catch (e:Throwable){
            RXLogUtil.e("TraceTool#setCustomData RXTrace library of this ad type is missing")
        }
    }
}
