/* Stand-in for the TopOn (AnyThink) SDK: an ad service, not rebuilt. */
package com.anythink.core.api;

public interface ATGDPRAuthCallback {
    void onAuthResult(int result);

    void onPageLoadFail();
}
