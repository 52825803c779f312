/*
 * An Application subclass that keeps the running instance in a static field and initializes
 * RContext after the parent's onCreate. getInstance returns null until onCreate has run.
 */
package com.ms.sdk.plugin.unity;

import com.alrebex.RContext;
import com.zenbevio.tools.ToolsApplication;

public class TopOnUnityApplication extends ToolsApplication {

    private static TopOnUnityApplication instance;

    public static TopOnUnityApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        RContext.getInstance().init(this);
    }
}
