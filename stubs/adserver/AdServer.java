/*
 * Stand-in for the ad server that AdConstants.baseUrl names: a small HTTP server on 127.0.0.1
 * that serves the ads, files and redirects of the JSON data it is given, and records every
 * request it receives (the reports among them).
 */
package adserver;

import com.cmcm.orion.adsdk.AdConstants;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.Executors;

/**
 * The data: {"ads": {posid: [ad, ...] or {"code": n}}, "files": {path: text, or "base64:" and
 * the file's bytes in Base64},
 * "redirects": {path: location}}. "{base}" in the data stands for this server's base URL.
 * A posid the data does not name answers code 113 (no fill).
 */
public final class AdServer {
    private final HttpServer server;
    private final JSONObject data;
    private final List<String> requests = new ArrayList<String>();

    private AdServer(String json) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        String base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        try {
            data = new JSONObject(json.replace("{base}", base));
        } catch (Exception e) {
            throw new IOException(e);
        }
        server.createContext("/", this::handle);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        AdConstants.baseUrl = base;
    }

    /** Starts a server on the data and points AdConstants.baseUrl at it. */
    public static AdServer start(String json) throws IOException {
        return new AdServer(json);
    }

    /** Starts a server on the data file at path. */
    public static AdServer startWithFile(String path) throws IOException {
        return start(new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8));
    }

    public void stop() {
        server.stop(0);
    }

    /** Every request so far, as path?query. */
    public synchronized List<String> requests() {
        return new ArrayList<String>(requests);
    }

    /** The reports so far, decoded, as "ac=...&posid=...". */
    public synchronized List<String> reports() {
        List<String> reports = new ArrayList<String>();
        for (String request : requests) {
            if (request.startsWith("/report?")) {
                reports.add(URLDecoder.decode(request.substring("/report?".length()), StandardCharsets.UTF_8));
            }
        }
        return reports;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getRawQuery();
        synchronized (this) {
            requests.add(query == null ? path : path + "?" + query);
        }
        JSONObject files = data.optJSONObject("files");
        JSONObject redirects = data.optJSONObject("redirects");
        if (path.equals("/ads")) {
            String posId = param(query, "posid");
            JSONObject ads = data.optJSONObject("ads");
            Object entry = ads == null || posId == null ? null : ads.opt(posId);
            String body = entry instanceof JSONObject ? entry.toString()
                    : entry != null ? "{\"code\":0,\"ads\":" + entry + "}" : "{\"code\":113}";
            send(exchange, 200, "application/json", body);
        } else if (redirects != null && redirects.has(path)) {
            exchange.getResponseHeaders().add("Location", redirects.optString(path));
            exchange.sendResponseHeaders(302, -1);
            exchange.close();
        } else if (files != null && files.has(path)) {
            String file = files.optString(path);
            send(exchange, 200, "application/octet-stream", file.startsWith("base64:")
                    ? Base64.getDecoder().decode(file.substring(7)) : file.getBytes(StandardCharsets.UTF_8));
        } else if (path.equals("/report")) {
            send(exchange, 200, "text/plain", "ok");
        } else {
            send(exchange, 404, "text/plain", "not found");
        }
    }

    private static String param(String query, String name) {
        if (query != null) {
            for (String pair : query.split("&")) {
                if (pair.startsWith(name + "=")) {
                    return URLDecoder.decode(pair.substring(name.length() + 1), StandardCharsets.UTF_8);
                }
            }
        }
        return null;
    }

    private static void send(HttpExchange exchange, int status, String type, String body) throws IOException {
        send(exchange, status, type, body.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().add("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length);
        OutputStream os = exchange.getResponseBody();
        os.write(bytes);
        os.close();
    }
}
