/* Small working replacement for NoHttp, which the SDK ships repackaged and no registry serves: HttpURLConnection. */
package com.alrebex.rcommonlib.nohttp.rest;

public class Response<T> {
    private final int responseCode;
    private final T result;
    private final Exception exception;

    public Response(int responseCode, T result, Exception exception) {
        this.responseCode = responseCode;
        this.result = result;
        this.exception = exception;
    }

    /** The response was read; false when the request failed without one. */
    public boolean isSucceed() {
        return exception == null;
    }

    public int responseCode() {
        return responseCode;
    }

    public T get() {
        return result;
    }
}
