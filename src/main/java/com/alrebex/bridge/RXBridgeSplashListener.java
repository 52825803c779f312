/*
 * Bridge callbacks for a splash ad's load, timeout, show, click and dismissal, with ad info as
 * strings.
 */
package com.alrebex.bridge;

public interface RXBridgeSplashListener {
    void success(String adInfo);

    void failure(String adInfo, String errorMsg);

    void timeout(String adInfo);

    void onShowSuccess(String adInfo);

    void onShowFailure(String adInfo, String errorMsg);

    void onClick(String adInfo);

    void onDismiss(String adInfo);
}
