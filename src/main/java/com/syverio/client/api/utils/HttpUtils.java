/*
 * Sends a GET or POST through HttpUtil.execute with one fixed timeout. It then reports the status
 * code and body to the callback, or -1 and the error message when the request fails.
 */
package com.syverio.client.api.utils;

import com.fenredor.data.client.utils.HttpUtil;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

public class HttpUtils {
    /**
     * The timeout is 15 000 ms, and every request uses it.
     */
    private static final int TIMEOUT = 15 * 1000;

    public static void executeHttpPost(String url, String body, boolean async, IHttpExecuteCallback callback) {
        // The body goes out as UTF-8 bytes. A null body stays null rather than becoming an empty
        // array.
        execute("POST", url, body == null ? null : body.getBytes(StandardCharsets.UTF_8), async, callback);
    }

    public static void executeHttpGet(String url, boolean async, IHttpExecuteCallback callback) {
        execute("GET", url, null, async, callback);
    }

    /**
     * async runs the request and the callback on a new thread; otherwise both run on the caller's.
     */
    private static void execute(final String method, final String url, final byte[] body, boolean async, final IHttpExecuteCallback callback) {
        Runnable request = new Runnable() {
            @Override
            public void run() {
                try {
                    String[] result = HttpUtil.execute(method, url, body, TIMEOUT);
                    // result[0] is the status code as text and result[1] is the response body.
                    callback.callback(Integer.parseInt(result[0]), result[1]);
                } catch (IOException e) {
                    XGLog.e(method + " " + url + " failed", e);
                    callback.callback(-1, e.getMessage());
                }
            }
        };
        if (async) {
            // The callback runs on this new thread as well, so any UI work inside it must be
            // posted to the main thread.
            new Thread(request).start();
        } else {
            request.run();
        }
    }
}
