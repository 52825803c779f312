/*
 * Wraps URLConnection, HttpURLConnection and WebView calls tagged "com.offertoro.sdk". Each
 * wrapper logs, then hands the URL, headers or streams to CreativeInfoManager or NetworkBridge,
 * and then returns or performs the real call. The input-stream and disconnect wrappers share the
 * NetworkBridge.a map. The input-stream wrapper adds a connection-to-stream entry when the
 * returned stream is an f. The disconnect wrapper removes that entry and calls a() on it before
 * the real disconnect.
 */
package com.safedk.android.internal.partials;

import android.webkit.WebView;

import com.safedk.android.analytics.brandsafety.creatives.CreativeInfoManager;
import com.safedk.android.internal.f;
import com.safedk.android.utils.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URLConnection;
import java.util.List;
import java.util.Map;

public class OfferToroNetworkBridge {

    public static InputStream urlConnectionGetInputStream(URLConnection targetInstance) throws IOException {
        Logger.d("OfferToroNetwork|SafeDK: Partial-Network> Lcom/safedk/android/internal/partials/OfferToroNetworkBridge;->urlConnectionGetInputStream(Ljava/net/URLConnection;)Ljava/io/InputStream;");
        String url = targetInstance.getURL().toString();
        Logger.d("SafeDKNetwork", "urlConnectionGetInputStream: " + url);

        // Headers are read before getInputStream. For an HTTP error status, getInputStream can
        // still throw IOException, which propagates to the caller without any registration.
        Map<String, List<String>> headers = targetInstance.getHeaderFields();
        InputStream inputStream = CreativeInfoManager.a("com.offertoro.sdk", url, targetInstance.getInputStream(), headers);

        // The entry is stored only when the connection is HTTP and the returned stream is an f.
        // Any other stream is returned without being put in the map.
        if (targetInstance instanceof HttpURLConnection && inputStream instanceof f) {
            Logger.d("SafeDKNetwork", "following HttpURLConnection:" + targetInstance + " and stream: " + inputStream);

            f safedkInputStream = (f)inputStream;
            HttpURLConnection httpURLConnection = (HttpURLConnection)targetInstance;

            NetworkBridge.a.put(httpURLConnection, safedkInputStream);
            safedkInputStream.a(httpURLConnection);
        }

        return inputStream;
    }



    public static OutputStream urlConnectionGetOutputStream(URLConnection targetInstance) throws IOException {
        Logger.d("OfferToroNetwork|SafeDK: Partial-Network> Lcom/safedk/android/internal/partials/OfferToroNetworkBridge;->urlConnectionGetOutputStream(Ljava/net/URLConnection;)Ljava/io/OutputStream;");

        // The stream is opened before the URL is read. A failure to open it therefore throws
        // before anything is logged or handed on.
        OutputStream outputStream = targetInstance.getOutputStream();
        String url = targetInstance.getURL().toString();
        Logger.d("SafeDKNetwork", "urlConnectionGetOutputStream url=" + url);
        return CreativeInfoManager.a("com.offertoro.sdk", url, outputStream);
    }

    public static int httpUrlConnectionGetResponseCode(HttpURLConnection targetInstance) throws IOException {
        Logger.d("OfferToroNetwork|SafeDK: Partial-Network> Lcom/safedk/android/internal/partials/OfferToroNetworkBridge;->httpUrlConnectionGetResponseCode(Ljava/net/HttpURLConnection;)I");
        int res = targetInstance.getResponseCode();
        // Only 2xx codes, 200 through 299, pass the body stream and headers on. For example, 204
        // qualifies, while 301 and 404 do not. The original code is returned in every case, and
        // the result of the call below is discarded.
        if (res >= HttpURLConnection.HTTP_OK && res < HttpURLConnection.HTTP_MULT_CHOICE) {
            String url = targetInstance.getURL().toString();
            Logger.d("SafeDKNetwork", "httpUrlConnectionGetResponseCode url=" + url);

            CreativeInfoManager.a("com.offertoro.sdk", url, targetInstance.getInputStream(), targetInstance.getHeaderFields());
        }

        return res;
    }

    public static void httpUrlConnectionDisconnect(HttpURLConnection targetInstance) {
        Logger.d("OfferToroNetwork|SafeDK: Partial-Network> Lcom/safedk/android/internal/partials/OfferToroNetworkBridge;->httpUrlConnectionDisconnect(Ljava/net/HttpURLConnection;)V");
        // Any Throwable from the map removal or from a() is swallowed, so the real disconnect
        // below is still reached.
        try {
            Logger.d("SafeDKNetwork", "httpUrlConnectionDisconnect");
            f safedkInputStream = NetworkBridge.a.remove(targetInstance);

            // remove yields null when no entry exists for this connection, such as when
            // getInputStream bypassed this class or returned a stream that is not an f.
            if (safedkInputStream != null) {
                safedkInputStream.a();
            }
        } catch (Throwable ignored) {

        }

        targetInstance.disconnect();
    }

    public static void webviewLoadUrl(WebView targetInstance, String url) {
        Logger.d("OfferToroNetwork|SafeDK: Partial-Network> Lcom/safedk/android/internal/partials/OfferToroNetworkBridge;->webviewLoadUrl(Landroid/webkit/WebView;Ljava/lang/String;)V");
        Logger.d("SafeDKNetwork", "webviewLoadUrl. url: " + url);

        // The request is reported before loadUrl is called on the WebView.
        NetworkBridge.logWebviewLoadURLRequest("com.offertoro.sdk", targetInstance, url);
        targetInstance.loadUrl(url);
    }

}
