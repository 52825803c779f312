/*
 * Interstitial callbacks for the bridge layer, which pass ad info and error messages as strings.
 */
package com.alrebex.bridge;

public interface RXBridgeInterstitialListener {
    void success(String adInfo);

    void failure(String adInfo, String errorMsg);

    void onAdShow(String adInfo);

    void onAdShowFail(String adInfo, String errorMsg);

    void onAdClick(String adInfo);

    void onAdClose(String adInfo);
}
