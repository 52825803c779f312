/* Small working replacement for VasSonic, which the SDK ships repackaged and no registry serves. */
package com.alrebex.rcommonlib.sonic.sdk;

import android.os.Bundle;

public abstract class SonicSessionClient {
    SonicSession session;

    public abstract void loadUrl(String url, Bundle extraData);

    public abstract void loadDataWithBaseUrl(String baseUrl, String data, String mimeType, String encoding, String historyUrl);

    /** The web view is ready: the session loads its page into it. */
    public void clientReady() {
        if (session != null) {
            session.onClientReady();
        }
    }

    /** @return the WebResourceResponse for the URL, or null to let the web view load it */
    public Object requestResource(String url) {
        return null;
    }

    /** The page finished loading; nothing follows from it in this replacement. */
    public void pageFinish(String url) {
    }
}
