/*
 * Hands the TraceBuriedSender factory class to TraceTool's addReportSender call.
 */
package com.alrebex.tools.trace

internal object SenderFactoryClassProvider : () -> Class<TraceBuriedSender.TraceBuriedSenderFactory> {
    override fun invoke() = TraceBuriedSender.TraceBuriedSenderFactory::class.java
}
