/* Small working replacement for NoHttp, which the SDK ships repackaged and no registry serves: HttpURLConnection. */
package com.alrebex.rcommonlib.nohttp.rest;

import com.alrebex.rcommonlib.nohttp.RequestMethod;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class SyncRequestExecutor {

    /** Runs the request on the calling thread: POST sends the parameters as a form, GET in the query. */
    public static Response<String> execute(StringRequest request) {
        HttpURLConnection connection = null;
        try {
            String params = request.encodedParams();
            boolean post = request.method() == RequestMethod.POST;
            String url = post || params.isEmpty() ? request.url()
                    : request.url() + (request.url().contains("?") ? "&" : "?") + params;
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            connection.setRequestMethod(request.method().name());
            if (post) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(params.getBytes(StandardCharsets.UTF_8));
                }
            }
            int code = connection.getResponseCode();
            InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            if (in != null) {
                try (InputStream stream = in) {
                    stream.transferTo(body);
                }
            }
            return new Response<>(code, body.toString(StandardCharsets.UTF_8), null);
        } catch (Exception e) {
            return new Response<>(-1, null, e);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
