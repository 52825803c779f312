/* Small working replacement for VasSonic, which the SDK ships repackaged and no registry serves. */
package com.alrebex.rcommonlib.sonic.sdk;

public class SonicEngine {
    private static final SonicEngine instance = new SonicEngine();

    public static SonicEngine getInstance() {
        return instance;
    }

    public SonicSession createSession(String url, SonicSessionConfig config) {
        return new SonicSession(url, config);
    }
}
