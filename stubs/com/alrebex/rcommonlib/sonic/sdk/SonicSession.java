/*
 * Small working replacement for VasSonic, which the SDK ships repackaged and no registry serves. A session gets its
 * page from the cache interceptor, else from the connection interceptor's connection (status 0 and a stream), and
 * loads it into its client's web view with the session's URL as base; without either, the web view loads the URL.
 */
package com.alrebex.rcommonlib.sonic.sdk;

import android.content.Intent;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

public class SonicSession {
    private final String url;
    private final SonicSessionConfig config;
    private SonicSessionClient sessionClient;

    SonicSession(String url, SonicSessionConfig config) {
        this.url = url;
        this.config = config;
    }

    public boolean bindClient(SonicSessionClient client) {
        sessionClient = client;
        client.session = this;
        return true;
    }

    public SonicSessionClient getSessionClient() {
        return sessionClient;
    }

    void onClientReady() {
        String page = config.cacheInterceptor == null ? null : config.cacheInterceptor.cacheOf(this);
        if ((page == null || page.isEmpty()) && config.connectionInterceptor != null) {
            page = connect(config.connectionInterceptor.getConnection(this, new Intent()));
        }
        if (page == null || page.isEmpty()) {
            sessionClient.loadUrl(url, null);
        } else {
            sessionClient.loadDataWithBaseUrl(url, page, "text/html", "utf-8", url);
        }
    }

    private static String connect(SonicSessionConnection connection) {
        if (connection == null) {
            return null;
        }
        try {
            if (connection.internalConnect() != 0) {
                return null;
            }
            ByteArrayOutputStream page = new ByteArrayOutputStream();
            try (InputStream in = connection.internalGetResponseStream()) {
                in.transferTo(page);
            }
            return page.toString(StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        } finally {
            connection.disconnect();
        }
    }

    public void destroy() {
        if (sessionClient != null) {
            sessionClient.session = null;
        }
        sessionClient = null;
    }
}
