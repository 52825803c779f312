/* Small working replacement for RXTrace, the crash reporter the SDK ships and no registry serves. */
package com.alrebex.trace.sender;

import android.content.Context;

import com.alrebex.trace.config.CoreConfiguration;

public interface ReportSenderFactory {
    ReportSender create(Context context, CoreConfiguration config);

    default boolean enabled(CoreConfiguration config) {
        return true;
    }
}
