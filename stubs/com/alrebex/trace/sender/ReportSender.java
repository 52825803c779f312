/* Small working replacement for RXTrace, the crash reporter the SDK ships and no registry serves. */
package com.alrebex.trace.sender;

import android.content.Context;
import android.os.Bundle;

import com.alrebex.trace.data.CrashReportData;

public interface ReportSender {
    default void send(Context context, CrashReportData errorContent, Bundle extras) {
        send(context, errorContent);
    }

    default void send(Context context, CrashReportData errorContent) {
    }
}
