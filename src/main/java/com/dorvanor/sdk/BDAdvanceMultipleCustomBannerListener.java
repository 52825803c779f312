/*
 * Callbacks for a multi-ad custom banner: one failure with code and message, one show event, and
 * per-child events identified by child index.
 */
package com.dorvanor.sdk;

public interface BDAdvanceMultipleCustomBannerListener {

    void onAdFailed(int code, String message);

    void onAdShow();

    void onChildAdClicked(int index);

    void onChildAdClosed(int index);

    void onChildDeeplinkCallback(boolean result, int index);

    void onChildActivityClosed(int index);

    void onChildAppNativeClick(int index, String apkName, String appIcon, int type);

}
