/*
 * A JDK HttpServer on a loopback port chosen by the system, started on first use and shared by
 * every test in the run. Each request is first recorded in seen as an echo of what arrived, then
 * answered from its path. seen and HOLD are static and nothing here clears them, so tests share
 * them.
 */
package vng.com.gtsdk;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

/**
 * A loopback server on a free port for the tests' own answers. It answers every request with what
 * it saw (method, content type, X-Token header, body, params from query and form body), except:
 * /code/N gives {"returnCode":N,"returnMessage":"mN"}, /nomsg {"returnCode":0}, /array a JSON
 * array, /text a non-JSON body, /fail a 500, /hold {"returnCode":1,...} once HOLD is released.
 */
final class LoopServer {
    /**
     * Copy-on-write because the server's thread appends while test threads read; entries keep
     * arrival order.
     */
    static final List<JSONObject> seen = new CopyOnWriteArrayList<>();
    /**
     * Starts with no permits: each /hold request waits for one release, and surplus permits carry
     * over to later /hold requests.
     */
    static final Semaphore HOLD = new Semaphore(0);
    private static HttpServer server;

    /**
     * Synchronized so concurrent first calls start only one server; port 0 lets the system pick a
     * free one.
     */
    static synchronized String url() throws IOException {
        if (server == null) {
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            server.createContext("/", LoopServer::handle);
            server.start();
        }
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    private static void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        // String.valueOf turns an absent header into the text "null", so the form check below just
        // fails.
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        Map<String, String> params = new HashMap<>();
        put(params, ex.getRequestURI().getRawQuery());
        if (type.startsWith("application/x-www-form-urlencoded")) {
            // Form fields are added after the query, so a key in both takes the body's value: ?a=1
            // with body a=2 echoes a=2.
            put(params, body);
        }
        Map<String, Object> map = new HashMap<>();
        map.put("method", ex.getRequestMethod());
        map.put("path", path);
        map.put("type", type);
        map.put("token", String.valueOf(ex.getRequestHeaders().getFirst("X-Token")));
        map.put("body", body);
        map.put("params", new JSONObject(params));
        JSONObject echo = new JSONObject(map);
        seen.add(echo);
        String out = echo.toString();
        int status = 200;
        if (path.equals("/hold")) {
            try {
                // No executor is set, so handlers run on the dispatcher thread and other requests
                // wait while this one is held. The timeout's result is ignored: without a release
                // the answer still comes after 15 seconds.
                HOLD.tryAcquire(15, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                throw new IOException(e);
            }
            path = "/code/1";
        }
        if (path.startsWith("/code/")) {
            // N is copied verbatim: /code/-5 answers returnCode -5 with "m-5"; a non-numeric N
            // yields text that is not valid JSON.
            String code = path.substring(6);
            out = "{\"returnCode\":" + code + ",\"returnMessage\":\"m" + code + "\"}";
        } else if (path.equals("/nomsg")) {
            out = "{\"returnCode\":0}";
        } else if (path.equals("/array")) {
            out = "[" + out + "]";
        } else if (path.equals("/text")) {
            out = "oops";
        } else if (path.equals("/fail")) {
            status = 500;
        }
        byte[] bytes = out.getBytes(StandardCharsets.UTF_8);
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }

    private static void put(Map<String, String> params, String raw) {
        if (raw == null || raw.isEmpty()) {
            return;
        }
        // Each pair splits at its first '=', so values may hold '='. A name without '=' maps to
        // "". A repeated name keeps its last value.
        for (String pair : raw.split("&")) {
            String[] kv = pair.split("=", 2);
            params.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                    kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
    }
}
