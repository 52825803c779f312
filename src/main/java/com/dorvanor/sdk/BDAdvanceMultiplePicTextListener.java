/*
 * Callbacks for the multiple picture-and-text ad: one failure with code and message, one show
 * event, and per-child events identified by child index.
 */
package com.dorvanor.sdk;

public interface BDAdvanceMultiplePicTextListener {

    void onAdFailed(int code, String msg);

    void onAdShow();

    void onChildAdClicked(int index);

    void onChildDeeplinkCallback(boolean result, int index);

    void onChildAdClosed(int index);

    void onChildActivityClosed(int index);

    void onChildAppNativeClick(int index, String apkName, String appIcon, int type);

}
