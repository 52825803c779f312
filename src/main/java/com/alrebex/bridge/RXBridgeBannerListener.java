/*
 * Banner callbacks for the bridge layer, where ad info and errors arrive as strings instead of SDK
 * objects.
 */
package com.alrebex.bridge;

public interface RXBridgeBannerListener {
    void success(String adInfo);

    void failure(String adInfo, String errorMsg);

    void onRenderSuccess();

    void onRenderFail(String adInfo, String errorMsg);

    void onAdShow(String adInfo);

    void onAdClick(String adInfo);

    void onAdClose(String adInfo);
}
