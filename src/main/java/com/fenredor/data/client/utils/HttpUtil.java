package com.fenredor.data.client.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * The one HttpURLConnection helper: the questionnaire posts through httpPost, XG's HttpUtils
 * through execute.
 */
public class HttpUtil {

    /**
     * Posts data and returns the response body; any answer other than 200 throws IOException.
     */
    public static String httpPost(byte[] data, String url, int timeout) throws IOException {
        String[] result = execute("POST", url, data, timeout);
        // Only exactly 200 passes; a 201 or 204 throws as well.
        if (!"200".equals(result[0])) {
            throw new IOException("http code " + result[0] + " from " + url);
        }
        return result[1];
    }

    /**
     * Sends the request and returns {http code, response body}. The body comes from the error
     * stream when the code is not 2xx, and is "" when there is none.
     */
    public static String[] execute(String method, String url, byte[] body, int timeout)
            throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setRequestMethod(method);
            // Both timeouts are in milliseconds, and 0 means no limit.
            conn.setConnectTimeout(timeout);
            conn.setReadTimeout(timeout);
            // A null body sends no body and no Content-Type header.
            if (body != null) {
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                OutputStream out = conn.getOutputStream();
                try {
                    out.write(body);
                } finally {
                    out.close();
                }
            }
            int code = conn.getResponseCode();
            // The error stream can be null, for example when there is no body; read turns that
            // into "".
            InputStream in = code >= 200 && code < 300 ? conn.getInputStream() : conn.getErrorStream();
            return new String[]{String.valueOf(code), read(in)};
        } finally {
            // Runs even when writing or reading throws, so the connection is always released.
            conn.disconnect();
        }
    }

    private static String read(InputStream in) throws IOException {
        if (in == null) {
            return "";
        }
        try {
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            byte[] b = new byte[1024];
            int n;
            while ((n = in.read(b)) != -1) {
                buf.write(b, 0, n);
            }
            // The body is decoded as UTF-8 whatever charset the server declares.
            return buf.toString("UTF-8");
        } finally {
            in.close();
        }
    }
}
