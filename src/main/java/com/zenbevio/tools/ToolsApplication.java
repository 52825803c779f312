/*
 * Stores the application-wide Context in a static field when the process starts.
 */
package com.zenbevio.tools;

import android.app.Application;
import android.content.Context;

public class ToolsApplication extends Application {
    public static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        // Until this runs, context is null for any static reader.
        context = getApplicationContext();
    }
}
