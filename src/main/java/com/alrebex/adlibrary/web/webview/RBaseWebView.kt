/*
 * A FrameLayout holding a WebView and a horizontal progress bar; subclasses supply loading and
 * display through the abstract methods. Its WebViewClient sends each page and error event first to
 * the subclass's local listener and then to the optional external one. Request interception is
 * decided only by the local listener for request objects, or by interceptUrl for plain urls.
 * Chrome events go only to the external WebChromeListener, and the progress bar changes only
 * through setProgress, showLoading and hideLoading.
 */
package com.alrebex.adlibrary.web.webview

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.webkit.ConsoleMessage
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout
import android.widget.ProgressBar

import com.alrebex.adlibrary.web.javascript.BaseJavaScriptInterface
import com.alrebex.adlibrary.web.listener.WebChromeListener
import com.alrebex.adlibrary.web.listener.WebViewClientListener

/**
 * 广告网页视图：内含 WebView 与加载进度条；WebView 的事件先交给子类（getLocalWebViewClientListener），
 * 再交给外部监听
 */
abstract class RBaseWebView : FrameLayout {

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle)

    /**
     * Created in a property initializer, which runs for whichever constructor is used, so each
     * instance builds its WebView from its own context.
     */
    private val webView = WebView(context)
    /**
     * A max of 100 matches the 0–100 range of WebView progress values.
     */
    private val progressBar = ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal).apply { max = 100 }
    private var webChromeListener: WebChromeListener? = null
    private var webViewClientListener: WebViewClientListener? = null

    init {
        // The WebView is added first, so the progress bar, added next, is drawn over it along the
        // top edge.
        addView(webView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        addView(progressBar, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.TOP))
        webView.webViewClient = object : WebViewClient() {
            override fun shouldInterceptRequest(view: WebView, request: WebResourceRequest): WebResourceResponse? {
                // Only the local listener decides interception; the external listener's
                // shouldInterceptRequest is never consulted.
                return getLocalWebViewClientListener().shouldInterceptRequest(view, request)
            }

            @Deprecated("Deprecated in Java")
            override fun shouldInterceptRequest(view: WebView, url: String): WebResourceResponse? {
                // The url-only overload goes to interceptUrl rather than to any listener.
                return interceptUrl(view, url)
            }

            override fun onPageStarted(view: WebView, url: String?, favicon: Bitmap?) {
                // The local listener comes first in the list, so the subclass sees each event
                // before external code.
                listeners().forEach { it.onPageStarted(view, url, favicon) }
            }

            override fun onPageCommitVisible(view: WebView, url: String?) {
                listeners().forEach { it.onPageCommitVisible(view, url) }
            }

            override fun onPageFinished(view: WebView, url: String?) {
                listeners().forEach { it.onPageFinished(view, url) }
            }

            override fun onLoadResource(view: WebView, url: String?) {
                listeners().forEach { it.onLoadResource(view, url) }
            }

            override fun onReceivedError(view: WebView, request: WebResourceRequest?, error: WebResourceError?) {
                // Dispatches through each listener's onReceivedError, whose default forwards on to
                // onReceiveError.
                listeners().forEach { it.onReceivedError(view, request, error) }
            }

            override fun onReceivedHttpError(view: WebView, request: WebResourceRequest?, errorResponse: WebResourceResponse?) {
                listeners().forEach { it.onReceivedHttpError(view, request, errorResponse) }
            }
        }
        webView.webChromeClient = object : WebChromeClient() {
            override fun onProgressChanged(view: WebView, newProgress: Int) {
                // With no external listener set, progress is dropped; the bar itself is not
                // updated here.
                webChromeListener?.onProgressChanged(view, newProgress)
            }

            override fun onConsoleMessage(consoleMessage: ConsoleMessage): Boolean {
                webChromeListener?.onConsoleMessage(consoleMessage)
                // Returning the superclass result keeps the default console handling after the
                // listener has seen the message.
                return super.onConsoleMessage(consoleMessage)
            }
        }
    }

    /**
     * Rebuilt for every event; listOfNotNull drops the external listener while it is unset.
     */
    private fun listeners() = listOfNotNull(getLocalWebViewClientListener(), webViewClientListener)

    fun getWebView(): WebView = webView

    /**
     * Replaces any earlier listener; only one is kept.
     */
    fun setWebChromeListener(listener: WebChromeListener) {
        webChromeListener = listener
    }

    /**
     * Replaces any earlier listener; only one is kept.
     */
    fun setWebViewClientListener(listener: WebViewClientListener) {
        webViewClientListener = listener
    }

    @SuppressLint("JavascriptInterface")
    fun setJavaScriptInterface(javaScriptInterface: BaseJavaScriptInterface) {
        // Page script reaches the object under the name returned by its setBridgeName.
        webView.addJavascriptInterface(javaScriptInterface, javaScriptInterface.setBridgeName())
    }

    /**
     * Values are measured against the bar's max of 100, so 50 fills half the bar.
     */
    fun setProgress(progress: Int) {
        progressBar.progress = progress
    }

    fun showLoading() {
        progressBar.visibility = View.VISIBLE
    }

    fun hideLoading() {
        progressBar.visibility = View.GONE
    }

    /** 子类自己处理的 WebViewClient 事件 */
    abstract fun getLocalWebViewClientListener(): WebViewClientListener

    /** 创建后调用：准备加载会话的配置 */
    abstract fun initSessionConfig()

    /** 创建后调用：设置 WebView */
    abstract fun configureWebView()

    /** 预加载页面 */
    abstract fun preloadUrl(pUrl: String)

    /** 展示预加载的页面 */
    abstract fun show()

    /**
     * Receives requests from the older url-only shouldInterceptRequest; a null return lets the
     * WebView load the url normally.
     */
    abstract fun interceptUrl(view: WebView?, url: String?): WebResourceResponse?

    abstract fun loadHtmlData(pHtml: String)

    /**
     * Stops loading, removes child views and then destroys the WebView; the view is not usable
     * after this.
     */
    open fun releaseSession() {
        webView.stopLoading()
        webView.removeAllViews()
        webView.destroy()
    }
}
