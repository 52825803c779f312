/*
 * Preloads a page through a Sonic session and then shows it in this WebView. initSessionConfig
 * builds the config builder. preloadUrl creates a session from that config, binds a
 * SonicClientSession to it and exposes a script interface. show either hands the WebView to that
 * client or loads the URL directly. While the page loads, resource requests are answered by the
 * session client, and the end of the page load is reported back to it. The call order must be
 * initSessionConfig, then preloadUrl, then show; releaseSession destroys the session. With caching
 * on, session connections read a bundled asset instead of the network.
 */
package com.alrebex.adlibrary.web.webview.sonic

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.util.AttributeSet
import android.util.Log
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import com.alrebex.Const
import com.alrebex.adlibrary.web.engine.SonicClientSession
import com.alrebex.adlibrary.web.javascript.SonicJavaScriptInterface
import com.alrebex.adlibrary.web.listener.WebViewClientListener
import com.alrebex.adlibrary.web.webview.RBaseWebView
import com.alrebex.rcommonlib.sonic.sdk.SonicEngine
import com.alrebex.rcommonlib.sonic.sdk.SonicSession
import com.alrebex.rcommonlib.sonic.sdk.SonicSessionConfig
import com.alrebex.rcommonlib.sonic.sdk.SonicSessionConnection
import com.alrebex.rcommonlib.sonic.sdk.SonicSessionConnectionInterceptor
import java.io.BufferedInputStream
import java.io.IOException
import java.lang.ref.WeakReference
import java.net.HttpURLConnection

class RSonicWebView : RBaseWebView, WebViewClientListener {

    companion object {
        const val TAG = "RSonicWebView"
    }

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle)

    private var session: SonicSession? = null

    /**
     * This is lateinit, so preloadUrl throws UninitializedPropertyAccessException if
     * initSessionConfig has not run first.
     */
    private lateinit var sessionConfigBuilder: SonicSessionConfig.Builder

    /**
     * Stays empty until preloadUrl accepts a non-blank URL, and show refuses to load anything
     * while it is blank.
     */
    private var url: String = ""

    /**
     * Read only inside initSessionConfig, so it affects only builders built after it is set.
     */
    private var cacheEnabled: Boolean = true

    private var sonicClient: SonicClientSession? = null

    override fun getLocalWebViewClientListener(): WebViewClientListener {
        return this
    }

    override fun initSessionConfig() {
        sessionConfigBuilder = SonicSessionConfig.Builder().apply {
            setSupportLocalServer(true)
            // Both interceptors are installed together, so every session connection is an
            // AssetSessionConnection rather than a network fetch.
            if (cacheEnabled) {
                setCacheInterceptor(SonicCacheStub())
                setConnectionInterceptor(object : SonicSessionConnectionInterceptor() {
                    override fun getConnection(session: SonicSession, intent: Intent): SonicSessionConnection {
                        return AssetSessionConnection(context, session, intent)
                    }
                })
            }
        }
    }

    override fun configureWebView() {
        getWebView().apply {
            settings.javaScriptEnabled = true
            // Drops any object exposed to page scripts under this name.
            removeJavascriptInterface("searchBoxJavaBridge_")
        }
    }

    override fun show() {
        if (url.isBlank()) {
            if (Const.LOG_CONFIG.debug) {
                Log.w(TAG, "url is blank, please preload first!")
            }
            return
        }
        // After a successful preload, the WebView is bound to the client and clientReady signals
        // the session. If no client was ever created, the URL is loaded directly.
        sonicClient?.apply {
            bindWebView(getWebView())
            clientReady()
        } ?: getWebView().loadUrl(url)
    }

    override fun preloadUrl(pUrl: String) {
        if (pUrl.isBlank()) {
            if (Const.LOG_CONFIG.debug) {
                Log.w(TAG, "url is blank, please check it!")
            }
            return
        }
        url = pUrl
        // createSession may return null. In that case no client or script interface is set up, and
        // the trailing also stores null in session.
        SonicEngine.getInstance().createSession(url, sessionConfigBuilder.build())?.also {
            sonicClient = SonicClientSession().also { client ->
                it.bindClient(client)
            }.also {
                val sonicJavaScriptInterface = SonicJavaScriptInterface(
                    it,
                    System.currentTimeMillis(),
                    -1L
                )
                // Page scripts reach this object as a global named sonic.
                getWebView().addJavascriptInterface(sonicJavaScriptInterface, "sonic")
            }
        }.also { session = it }
    }

    override fun shouldInterceptRequest(view: WebView?, request: WebResourceRequest?): WebResourceResponse? {
        // Both the request overload and interceptUrl end in the same lookup.
        return interceptUrl(view, request?.url.toString())
    }

    override fun interceptUrl(view: WebView?, url: String?): WebResourceResponse? {
        if (Const.LOG_CONFIG.debug) {
            println("url --> $url")
        }
        // Returns null when there is no session, no client, or no cached answer, which lets the
        // WebView fetch the resource itself.
        return session?.sessionClient?.requestResource(url) as WebResourceResponse?
    }

    override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {

    }

    override fun onPageCommitVisible(view: WebView?, url: String?) {

    }

    override fun onPageFinished(view: WebView?, url: String?) {
        // Tells the session client that the page has finished, so the session can complete its
        // flow.
        session?.sessionClient?.pageFinish(url)
    }

    override fun onReceiveError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {

    }

    override fun onReceiveHttpError(
        view: WebView?,
        request: WebResourceRequest?,
        errorResponse: WebResourceResponse?
    ) {

    }

    override fun loadHtmlData(pHtml: String) {
        // Loads the markup with no base URL and no history URL, independent of url and any
        // preload.
        getWebView().loadDataWithBaseURL(null, pHtml, "text/html", "utf-8", null)
    }

    override fun releaseSession() {
        super.releaseSession()
        // The base release runs before the Sonic session is destroyed. The session field keeps its
        // reference afterwards.
        session?.destroy()
    }

    // Serves the bundled asset page instead of a network response.
    private class AssetSessionConnection(context: Context, session: SonicSession, intent: Intent)
        : SonicSessionConnection(session, intent) {

        /**
         * The weak reference avoids holding the context. Once it is collected, internalConnect
         * returns -1.
         */
        private val contextRef = WeakReference(context)

        /**
         * Returns 0 after opening the asset into responseStream. Returns -1 if the context is gone
         * or opening throws.
         */
        override fun internalConnect(): Int {
            return contextRef.get()?.let {
                return@let try {
                    val stream = it.assets.open("rsdksonic-demo-index.html")
                    responseStream = BufferedInputStream(stream)
                    0
                } catch (e: Throwable) {
                    -1
                }
            } ?: -1
        }

        override fun internalGetResponseStream(): BufferedInputStream {
            return responseStream
        }

        override fun getResponseCode(): Int {
            // Reports 200 for every connection, with an empty header map and empty header values.
            return HttpURLConnection.HTTP_OK
        }

        override fun getResponseHeaderFields(): MutableMap<String, MutableList<String>> {
            return HashMap(0)
        }

        override fun getResponseHeaderField(key: String): String {
            return ""
        }

        override fun internalGetCustomHeadFieldEtag(): String {
            // A constant, so every response from this connection carries the same tag.
            return "eTag"
        }

        override fun disconnect() {
            // Closes the asset stream and ignores any IOException while closing.
            responseStream?.let {
                try {
                    responseStream.close()
                } catch (e: IOException) {

                }
            }
        }

    }

}
