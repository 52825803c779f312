/*
 * A report sender that posts each crash report to the analytics endpoint through a blocking NoHttp
 * request. The two-argument send wraps the full report JSON in an array of key/value objects. It
 * passes that array's string as the message to TraceBuriedData.structureAnalyticsParams, then
 * executes the POST on the calling thread. The trace library creates sender instances through the
 * nested factory, which SenderFactoryClassProvider names.
 */
package com.alrebex.tools.trace

import android.content.Context
import android.os.Bundle

import com.alrebex.Const
import com.alrebex.rcommonlib.nohttp.NoHttp
import com.alrebex.rcommonlib.nohttp.RequestMethod
import com.alrebex.rcommonlib.nohttp.rest.StringRequest
import com.alrebex.rcommonlib.nohttp.rest.SyncRequestExecutor
import com.alrebex.rcommonlib.utils.RXLogUtil
import com.alrebex.trace.config.CoreConfiguration
import com.alrebex.trace.data.CrashReportData
import com.alrebex.trace.sender.ReportSender
import com.alrebex.trace.sender.ReportSenderFactory

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class TraceBuriedSender(private val context: Context, private val config: CoreConfiguration) : ReportSender {

    companion object {
        private val CRASH_KEY = "RX_CRASH"
    }

    override fun send(context: Context, data: CrashReportData, bundle: Bundle) {
        super.send(context, data, bundle)
    }

    override fun send(context: Context, errorContent: CrashReportData) {
        super.send(context, errorContent)
        // NoHttp is initialized on every send, so the request below does not rely on any earlier
        // setup.
        NoHttp.initialize(context)
        val report = StringRequest(Const.endpoint("https://sdk-stat.example/sdk_analytics"), RequestMethod.POST).apply {
            add(
                TraceBuriedData.structureAnalyticsParams(
                    context,
                    errorContent, buildReportArray(errorContent).toString()
                )
            )
        }
        // Blocks until the request finishes; the response is not examined.
        SyncRequestExecutor.execute(report)
    }

    /**
     * Returns an array with one entry, or an empty array if the report's JSON can't be parsed. For
     * example, a report {"A":1} becomes [{"key":"RX_CRASH","value":"{\"A\":1}"}].
     */
    private fun buildReportArray(crashReportData: CrashReportData): JSONArray {
        val crashReports = JSONArray()
        try {
            val crashData = JSONObject(crashReportData.toJSON())
            crashReports.put(buildReportEntry(crashData))
        } catch (e: JSONException) {
            RXLogUtil.e("RXTrace create buried report message error cause by $e")
        }
        return crashReports
    }

    /**
     * Build the JSON entry containing the error status to be submitted in the request.
     *
     * @param message The message that we want to store in the container JSON.
     * @return The built JSONObject.
     * @throws JSONException
     */
    @Throws(JSONException::class)
    private fun buildReportEntry(message: JSONObject?): JSONObject {
        val crashReport = JSONObject()
        crashReport.put("key", CRASH_KEY)
        if (message != null) {
            // The message is parsed again and stored as a string, so value is a JSON string rather
            // than a nested object; with a null message, only key is present.
            val crashData = JSONObject(message.toString())
            crashReport.put("value", crashData.toString())
        }
        return crashReport
    }


    class TraceBuriedSenderFactory : ReportSenderFactory {
        /**
         * Returns a new sender on each call, while enabled keeps the interface's default.
         */
        override fun create(context: Context, config: CoreConfiguration): ReportSender {
            return TraceBuriedSender(context, config)
        }

        override fun enabled(configuration: CoreConfiguration): Boolean {
            return super.enabled(configuration)
        }
    }
}
