/*
 * Native icon callbacks for the bridge layer, with ad info and messages passed as plain strings.
 */
package com.alrebex.bridge;

public interface RXBridgeNativeIconListener {
    void success(String adInfo);

    void failure(String adInfo, String errorMsg);

    void onAdShowSuccess(String adInfo);

    void onAdShowFailure(String adInfo, String errorMsg);

    void onRefresh(String adInfo, String message);

    void onClosed(String adInfo);

    void onRewarded(String adInfo);
}
