/*
 * Callbacks telling whether SDK initialisation succeeded or failed, with a message.
 */
package com.alrebex.bridge;

public interface RXBridgeInitListener {
    void onSDKInitSuccess();

    void onSDKInitFailure(String errorMsg);
}
