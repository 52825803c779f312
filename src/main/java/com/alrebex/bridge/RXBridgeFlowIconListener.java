/*
 * Flow icon callbacks for the bridge layer; ad info and error messages arrive as strings for
 * loading, creation, showing, hiding, clicks and dismissal.
 */
package com.alrebex.bridge;

public interface RXBridgeFlowIconListener {
    void success(String adInfo);

    void failure(String adInfo, String errorMsg);

    void onCreated(String adInfo);

    void onCreateError(String adInfo, String errorMsg);

    void onShow(String adInfo);

    void onShowFailure(String adInfo, String errorMsg);

    void onHide(String adInfo);

    void onClick(String adInfo);

    void onDismiss(String adInfo);
}
