/* Stand-in for the TopOn (AnyThink) SDK: an ad service, not rebuilt. */
package com.anythink.interstitial.unitgroup.api;

public interface CustomInterstitialEventListener {
    void onInterstitialAdShow();

    void onInterstitialAdVideoError(String errorCode, String errorMsg);

    void onInterstitialAdClicked();

    void onInterstitialAdClose();
}
