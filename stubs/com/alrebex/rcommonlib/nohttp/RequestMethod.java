/* Small working replacement for NoHttp, which the SDK ships repackaged and no registry serves: HttpURLConnection. */
package com.alrebex.rcommonlib.nohttp;

public enum RequestMethod {
    GET, POST
}
