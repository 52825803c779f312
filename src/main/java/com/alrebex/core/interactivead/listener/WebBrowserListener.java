/*
 * Adds WebView load lifecycle callbacks to the page script callbacks. A failure carries the url
 * plus an error code and description.
 */
package com.alrebex.core.interactivead.listener;

import com.alrebex.click.listener.OnJSInterfaceListener;

/**
 * 互动广告页的事件：页面脚本的调用，以及 WebView 的开始、加载完成与加载失败
 */
public interface WebBrowserListener extends OnJSInterfaceListener {

    void onWebViewStart();

    void onWebViewLoadedSuccess(String url);

    void onWebViewLoadedFailure(String url, int code, String desc);
}
