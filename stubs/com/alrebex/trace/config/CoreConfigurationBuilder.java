/* Small working replacement for RXTrace, the crash reporter the SDK ships and no registry serves. */
package com.alrebex.trace.config;

import com.alrebex.trace.sender.ReportSenderFactory;

import java.util.ArrayList;
import java.util.List;

import kotlin.jvm.functions.Function0;

public class CoreConfigurationBuilder {
    private boolean enabled;
    private final List<Class<? extends ReportSenderFactory>> senderFactories = new ArrayList<>();

    public CoreConfigurationBuilder enable(boolean enabled) {
        this.enabled = enabled;
        return this;
    }

    public CoreConfigurationBuilder addReportSender(Function0<? extends Class<? extends ReportSenderFactory>> factoryClass) {
        senderFactories.add(factoryClass.invoke());
        return this;
    }

    public CoreConfiguration build() {
        return new CoreConfiguration(enabled, new ArrayList<>(senderFactories));
    }
}
