/*
 * Contract with one operation to load an app-channel ad and one to show it.
 */
package com.dorvanor.sdk;

/**
 * Ad Channel
 */
public interface BDAppChannelListener {
    void loadAppChannelAd();

    void showAppChannelAd();
}
