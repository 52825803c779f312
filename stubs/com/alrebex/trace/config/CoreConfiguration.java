/* Small working replacement for RXTrace, the crash reporter the SDK ships and no registry serves. */
package com.alrebex.trace.config;

import com.alrebex.trace.sender.ReportSenderFactory;

import java.util.List;

public class CoreConfiguration {
    private final boolean enabled;
    private final List<Class<? extends ReportSenderFactory>> senderFactories;

    CoreConfiguration(boolean enabled, List<Class<? extends ReportSenderFactory>> senderFactories) {
        this.enabled = enabled;
        this.senderFactories = senderFactories;
    }

    public boolean enabled() {
        return enabled;
    }

    public List<Class<? extends ReportSenderFactory>> senderFactories() {
        return senderFactories;
    }
}
