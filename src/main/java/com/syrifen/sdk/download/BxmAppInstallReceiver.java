/*
 * Watches package broadcasts so that, when the app tied to one ad is installed, it sends one
 * install report, unregisters itself and notifies the download task's listener. register must run
 * before any broadcast can arrive.
 */
package com.syrifen.sdk.download;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.text.TextUtils;

import com.dorvanor.sdk.ad.AdInfo;
import com.dorvanor.sdk.ad.AdReporter;
import com.dorvanor.sdk.download.DownloadListener;
import com.dorvanor.sdk.download.DownloadTask;

public class BxmAppInstallReceiver extends BroadcastReceiver {
    public final DownloadTask downloadTask;
    public final AdInfo appInfo;

    public BxmAppInstallReceiver(DownloadTask task, AdInfo appInfo) {
        this.downloadTask = task;
        this.appInfo = appInfo;
    }

    public void register(Context context) {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_PACKAGE_ADDED);
        filter.addAction(Intent.ACTION_PACKAGE_REPLACED);
        filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        filter.addDataScheme("package");
        context.registerReceiver(this, filter);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Only ACTION_PACKAGE_ADDED acts; replaced and removed events are received but ignored,
        // leaving the receiver registered.
        if (appInfo == null || intent == null || !TextUtils.equals(Intent.ACTION_PACKAGE_ADDED, intent.getAction())) {
            return;
        }

        Uri data = intent.getData();
        // The scheme-specific part of a package URI is the package name, so
        // "package:com.example.app" matches only "com.example.app".
        if (data == null || !TextUtils.equals(data.getSchemeSpecificPart(), appInfo.getPackageName())) {
            return;
        }

        // Report that the downloaded app has been installed
        AdReporter.getInstance().report(context, appInfo.getReportUrls(), 15204, appInfo.getReportExtra());
        // Unregistering right after reporting stops a later install of the same package from
        // reporting again.
        context.unregisterReceiver(this);

        DownloadTask task = downloadTask;
        // Drops the task's reference to this now-unregistered receiver.
        task.installReceiver = null;
        DownloadListener listener = task.listener;
        if (listener != null) {
            listener.onStatusChanged(appInfo.getPackageName(), 1);
        }
    }
}
