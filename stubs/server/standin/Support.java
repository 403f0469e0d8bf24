/*
 * Shared plumbing of the stand-in servers in this package (it stands in for nothing itself):
 * a loopback HttpServer on daemon threads, request parsing, answers, and the hashes, signatures
 * and cipher the game's servers use, written again with the JDK only (never with client classes),
 * so that a fault in the client's own signing or cipher makes the stand-in refuse it.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.Executors;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONObject;

final class Support {
    /** The XG app the XG servers know, and its key (the same as xg_config.json). */
    static final String XG_APP_ID = "100001";
    static final String XG_APP_KEY = "demo-xg-app-key";

    private static final SecureRandom RANDOM = new SecureRandom();

    private Support() {
    }

    /**
     * Binds 127.0.0.1:port and starts serving. The server is started from a daemon thread, so its
     * dispatcher thread is a daemon too and never keeps the JVM alive; handlers run on a pool of
     * daemon threads.
     */
    static HttpServer listen(int port, HttpHandler handler) throws IOException {
        final HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> {
            try {
                handler.handle(exchange);
            } catch (Throwable t) {
                try {
                    send(exchange, 500, "text/plain; charset=utf-8", "stand-in error: " + t);
                } catch (IOException | RuntimeException alreadyAnswered) {
                    // headers were sent before the fault; closing the exchange is all that is left
                }
            } finally {
                exchange.close();
            }
        });
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "standin-" + port);
            t.setDaemon(true);
            return t;
        }));
        Thread starter = new Thread(server::start, "standin-start-" + port);
        starter.setDaemon(true);
        starter.start();
        try {
            starter.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return server;
    }

    static String readBody(HttpExchange exchange) throws IOException {
        try (InputStream in = exchange.getRequestBody()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** Parses "a=1&b=x+y" (URL-encoded, UTF-8); a repeated name keeps its last value. */
    static Map<String, String> parseForm(String raw) {
        Map<String, String> map = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) {
            return map;
        }
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            map.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return map;
    }

    /** The query parameters, plus the body's fields when the body is form-encoded. */
    static Map<String, String> params(HttpExchange exchange) throws IOException {
        Map<String, String> map = parseForm(exchange.getRequestURI().getRawQuery());
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.toLowerCase().startsWith("application/x-www-form-urlencoded")) {
            map.putAll(parseForm(readBody(exchange)));
        }
        return map;
    }

    static void send(HttpExchange exchange, int status, String contentType, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        }
    }

    static void sendJson(HttpExchange exchange, JSONObject json) throws IOException {
        send(exchange, 200, "application/json; charset=utf-8", json.toString());
    }

    static void sendHtml(HttpExchange exchange, int status, String html) throws IOException {
        send(exchange, status, "text/html; charset=utf-8", html);
    }

    static void notFound(HttpExchange exchange) throws IOException {
        send(exchange, 404, "text/plain; charset=utf-8", "no such path: " + exchange.getRequestURI().getPath());
    }

    static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    static String escapeHtml(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    static String randomHex(int bytes) {
        byte[] b = new byte[bytes];
        RANDOM.nextBytes(b);
        return hex(b);
    }

    static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
        }
        return sb.toString();
    }

    static String md5Hex(String data) {
        return digestHex("MD5", data);
    }

    static String sha256Hex(String data) {
        return digestHex("SHA-256", data);
    }

    private static String digestHex(String algorithm, String data) {
        try {
            return hex(MessageDigest.getInstance(algorithm).digest(data.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Lowercase hex HMAC-SHA256(key, data), both UTF-8 (GT's sig). */
    static String hmacSha256Hex(String key, String data) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            return hex(mac.doFinal(data.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Compares two hex signatures without leaking where they differ; null never matches. */
    static boolean sameSign(String expected, String given) {
        return given != null && MessageDigest.isEqual(expected.getBytes(StandardCharsets.UTF_8),
                given.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * XG sign: the non-empty fields other than "sign", sorted by name, as "n1=v1&n2=v2" (raw
     * values), then "&key=" + app key; lowercase hex MD5 of that.
     */
    static String xgSign(Map<String, String> fields, String appKey) {
        StringBuilder content = new StringBuilder();
        for (Map.Entry<String, String> e : new TreeMap<>(fields).entrySet()) {
            if ("sign".equals(e.getKey()) || isEmpty(e.getValue())) {
                continue;
            }
            if (content.length() > 0) {
                content.append('&');
            }
            content.append(e.getKey()).append('=').append(e.getValue());
        }
        return md5Hex(content + "&key=" + appKey);
    }

    /** GT's value string: the values in ascending key order, no separators, skipping the named keys. */
    static String valuesInKeyOrder(Map<String, String> fields, String... skip) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : new TreeMap<>(fields).entrySet()) {
            if (!Arrays.asList(skip).contains(e.getKey())) {
                sb.append(e.getValue());
            }
        }
        return sb.toString();
    }

    /** AES/ECB/PKCS5Padding with the first 16 bytes of key's UTF-8 (the questionnaire cipher). */
    static byte[] aes(int mode, byte[] data, String key) throws Exception {
        byte[] k = Arrays.copyOf(key.getBytes(StandardCharsets.UTF_8), 16);
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(k, "AES"));
        return cipher.doFinal(data);
    }
}
