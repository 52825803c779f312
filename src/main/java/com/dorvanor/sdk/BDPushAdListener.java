/*
 * Callbacks that report a push ad's lifecycle events to the implementer, including errors with a
 * code and message.
 */
package com.dorvanor.sdk;

public interface BDPushAdListener {

    void onAdSuccess();

    void onAdError(int errCode, String errMsg);

    void onAdClosed();

    void onAdShow();

    void onAdClicked();

    void onDeeplinkCallback(boolean result);
}
