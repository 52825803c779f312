/* Stand-in for the OfferToro SDK: an ad (offer wall) service, not rebuilt. Keeps the app's credentials. */
package com.offertoro.sdk;

public class OTOfferWallSettings {
    private static final OTOfferWallSettings instance = new OTOfferWallSettings();
    private String appId = "";
    private String secretKey = "";

    public static OTOfferWallSettings getInstance() {
        return instance;
    }

    public void configInit(String appId, String secretKey, String userId) {
        this.appId = appId == null ? "" : appId;
        this.secretKey = secretKey == null ? "" : secretKey;
    }

    public boolean isConfigured() {
        return !appId.isEmpty() && !secretKey.isEmpty();
    }
}
