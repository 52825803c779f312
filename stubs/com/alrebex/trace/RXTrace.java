/*
 * Small working replacement for RXTrace, the crash reporter the SDK ships and no registry serves. init() installs an
 * uncaught-exception handler: a crash is collected into a CrashReportData and handed to each configured sender (on a
 * worker thread, waited for up to 10 s), then to the handler that was there before.
 */
package com.alrebex.trace;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;

import com.alrebex.trace.config.CoreConfiguration;
import com.alrebex.trace.data.CrashReportData;
import com.alrebex.trace.sender.ReportSenderFactory;

import org.json.JSONObject;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;

public class RXTrace {
    private static final Map<String, String> customData = new ConcurrentHashMap<>();
    private static volatile Application application;
    private static volatile CoreConfiguration configuration;

    public static void init(Application app, CoreConfiguration config) {
        boolean installed = application != null;
        application = app;
        configuration = config;
        if (installed) {
            return;
        }
        final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, throwable) -> {
            report(throwable);
            if (previous != null) {
                previous.uncaughtException(thread, throwable);
            }
        });
    }

    public static void setCustomData(String key, String value) {
        customData.put(key, value);
    }

    private static void report(Throwable throwable) {
        final CoreConfiguration config = configuration;
        if (config == null || !config.enabled()) {
            return;
        }
        final Context context = application;
        final CrashReportData data = collect(context, throwable);
        Thread sending = new Thread(() -> {
            for (Class<? extends ReportSenderFactory> type : config.senderFactories()) {
                try {
                    ReportSenderFactory factory = type.getDeclaredConstructor().newInstance();
                    if (factory.enabled(config)) {
                        factory.create(context, config).send(context, data);
                    }
                } catch (Exception e) {
                    Log.e("RXTrace", "report sender failed", e);
                }
            }
        });
        sending.start();
        try {
            sending.join(10000);
        } catch (InterruptedException ignored) {
        }
    }

    private static CrashReportData collect(Context context, Throwable throwable) {
        CrashReportData data = new CrashReportData();
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            data.put(ReportField.APP_VERSION_NAME, info.versionName);
            data.put(ReportField.APP_VERSION_CODE, info.versionCode);
        } catch (Exception ignored) {
        }
        data.put(ReportField.APP_NAME, context.getApplicationInfo().loadLabel(context.getPackageManager()).toString());
        data.put(ReportField.BRAND, Build.BRAND);
        data.put(ReportField.PHONE_MODEL, Build.MODEL);
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        data.put(ReportField.DISPLAY, metrics.widthPixels + "x" + metrics.heightPixels);
        data.put(ReportField.DIRECTION, context.getResources().getConfiguration().orientation);
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = manager == null ? null : manager.getActiveNetworkInfo();
        data.put(ReportField.NETWORK, network == null ? "none" : network.getTypeName());
        data.put(ReportField.LANGUAGE, Locale.getDefault().getLanguage());
        data.put(ReportField.TIMEZONE, TimeZone.getDefault().getID());
        data.put(ReportField.USER_AGENT, String.valueOf(System.getProperty("http.agent")));
        data.put(ReportField.USER_ID, Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
        StringWriter trace = new StringWriter();
        throwable.printStackTrace(new PrintWriter(trace));
        data.put(ReportField.STACK_TRACE, trace.toString());
        data.put(ReportField.CUSTOM_DATA, new JSONObject(customData).toString());
        return data;
    }
}
