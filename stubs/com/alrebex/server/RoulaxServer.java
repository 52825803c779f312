/*
 * Stand-in for the Roulax ad server, which can't be had: a small HTTP server on a free localhost port that answers
 * the SDK's requests from its data file, roulax-server.json on the classpath. Point the SDK at it with the system
 * property "roulax.server" = url(). It answers init (the app's unit settings, status 1006 for an unknown app id),
 * templates, ad requests (status/msg/data.ad_info, 204 when the unit has no offer of that ad type; a unit's "delay"
 * holds its answer back), and takes analytics events and tracking. The offers' images are the plain placeholders
 * under img/ on the classpath (stubs/img). It keeps every request it was sent.
 */
package com.alrebex.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;

public class RoulaxServer {

    /** A request the server was sent: its path and its parameters (query and form body). */
    public static class Request {
        public final String path;
        public final Map<String, String> params;

        Request(String path, Map<String, String> params) {
            this.path = path;
            this.params = params;
        }
    }

    private final HttpServer server;
    private final JSONObject data;
    private final List<Request> requests = new CopyOnWriteArrayList<>();

    private RoulaxServer() throws IOException {
        try (InputStream in = RoulaxServer.class.getClassLoader().getResourceAsStream("roulax-server.json")) {
            data = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new IOException("roulax-server.json can't be read", e);
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", this::handle);
        server.start();
    }

    public static RoulaxServer start() throws IOException {
        return new RoulaxServer();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** The requests sent to the path, oldest first. */
    public List<Request> requests(String path) {
        List<Request> found = new ArrayList<>();
        for (Request request : requests) {
            if (request.path.equals(path)) {
                found.add(request);
            }
        }
        return found;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        Map<String, String> params = new LinkedHashMap<>();
        decode(exchange.getRequestURI().getRawQuery(), params);
        decode(body, params);
        String path = exchange.getRequestURI().getPath();
        requests.add(new Request(path, params));
        try {
            switch (path) {
                case "/init/v1":
                    JSONObject app = data.getJSONObject("apps").optJSONObject(params.getOrDefault("appid", ""));
                    reply(exchange, app == null ? status(1006, "app id not match")
                            : status(1, "success").put("data", new JSONObject().put("settings", app.get("settings"))));
                    break;
                case "/ad/v1":
                    int template = data.getJSONObject("templates").optInt(params.getOrDefault("unit_id", ""));
                    reply(exchange, template == 0 ? status(2, "no template")
                            : status(1, "success").put("data", new JSONObject().put("template_id", template)));
                    break;
                case "/sdk/v1":
                    answerAd(exchange, params);
                    break;
                case "/sdk_analytics":
                    reply(exchange, status(1, "success"));
                    break;
                default:
                    if (path.startsWith("/img/")) {
                        replyImage(exchange, path.substring(1));
                    } else {
                        reply(exchange, "ok");
                    }
            }
        } catch (Exception e) {
            exchange.sendResponseHeaders(500, -1);
            exchange.close();
        }
    }

    private void answerAd(HttpExchange exchange, Map<String, String> params) throws Exception {
        if (!data.getJSONObject("apps").has(params.getOrDefault("appid", ""))) {
            reply(exchange, status(1006, "app id not match"));
            return;
        }
        JSONObject unit = data.getJSONObject("units").optJSONObject(params.getOrDefault("unit_id", ""));
        if (unit != null && unit.optLong("delay") > 0) {
            Thread.sleep(unit.optLong("delay"));
        }
        if (unit == null || !String.valueOf(unit.optInt("ad_type")).equals(params.get("ad_type"))
                || unit.getJSONArray("offers").length() == 0) {
            exchange.sendResponseHeaders(204, -1);
            exchange.close();
            return;
        }
        String offers = unit.getJSONArray("offers").toString().replace("{server}", url());
        reply(exchange, status(1, "success").put("data", new JSONObject().put("ad_info", new org.json.JSONArray(offers))));
    }

    private static JSONObject status(int status, String msg) throws Exception {
        return new JSONObject().put("status", status).put("msg", msg);
    }

    private static void reply(HttpExchange exchange, Object body) throws IOException {
        reply(exchange, body.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void reply(HttpExchange exchange, byte[] bytes) throws IOException {
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static void replyImage(HttpExchange exchange, String name) throws IOException {
        try (InputStream in = RoulaxServer.class.getClassLoader().getResourceAsStream(name)) {
            if (in == null) {
                exchange.sendResponseHeaders(404, -1);
                exchange.close();
                return;
            }
            exchange.getResponseHeaders().set("Content-Type", "image/png");
            reply(exchange, in.readAllBytes());
        }
    }

    private static void decode(String encoded, Map<String, String> into) {
        if (encoded == null || encoded.isEmpty()) {
            return;
        }
        for (String pair : encoded.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            into.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
    }
}
