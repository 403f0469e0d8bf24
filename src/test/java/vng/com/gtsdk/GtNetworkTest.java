/*
 * Each Request helper and both RequestTask methods are sent to LoopServer, which echoes the
 * request as JSON: method, params, token header, content type, raw body and path. Each test checks
 * what reached the server. A second test checks that failing or unreadable answers turn into the
 * SDK's network or data error messages.
 */
package vng.com.gtsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import testsupport.Flow;
import vng.com.gtsdk.core.network.Request;
import vng.com.gtsdk.core.network.RequestJSONArrayListener;
import vng.com.gtsdk.core.network.RequestListener;
import vng.com.gtsdk.core.network.RequestTask;
import vng.com.gtsdk.core.network.RequestTask.GTRequestMethod;

public class GtNetworkTest extends GtBase {
    /**
     * A value with a space shows whether each call encodes and decodes parameters correctly.
     */
    private static final Map<String, String> A = Map.of("a", "1 2");

    /**
     * Runs a call and waits for either callback. Success yields the JSON answer, failure the
     * error's message string, so one return covers both outcomes.
     */
    private static Object await(Consumer<RequestListener> call) {
        AtomicReference<Object> out = new AtomicReference<>();
        call.accept(new RequestListener() {
            @Override
            public void success(JSONObject json) {
                out.set(json);
            }

            @Override
            public void fail(Error error) {
                out.set(error.getMessage());
            }
        });
        Flow.until(() -> out.get() != null);
        return out.get();
    }

    /**
     * postReturnObject can hand back either a JSONObject or a JSONArray; both reach the test as
     * Object.
     */
    private static Object awaitObject(String url) {
        AtomicReference<Object> out = new AtomicReference<>();
        Request.postReturnObject(url, A, new RequestJSONArrayListener() {
            @Override
            public void success(Object json) {
                out.set(json);
            }

            @Override
            public void fail(Error error) {
                out.set(error.getMessage());
            }
        });
        Flow.until(() -> out.get() != null);
        return out.get();
    }

    private static JSONObject params(Object echo) throws Exception {
        return ((JSONObject) echo).getJSONObject("params");
    }

    @Test
    public void everyRequestCallAndRequestTaskReachTheServer() throws Exception {
        String url = LoopServer.url();
        // The X-Token header is echoed by the server as "token".
        Map<String, String> token = Map.of("X-Token", "t9");

        JSONObject r = (JSONObject) await(l -> Request.post(url, A, l));
        assertEquals("POST", r.getString("method"));
        assertEquals("1 2", params(r).getString("a"));
        r = (JSONObject) await(l -> Request.postHeader(url, token, A, l));
        assertEquals("t9", r.getString("token"));
        assertEquals("1 2", params(r).getString("a"));
        // The raw-JSON variants send the parameters as a JSON body. The test checks the echoed
        // body and its application/json content type, not the form params.
        r = (JSONObject) await(l -> Request.postHeaderRawJSON(url, token, A, l));
        assertEquals("t9", r.getString("token"));
        assertTrue(r.getString("type").startsWith("application/json"));
        assertEquals("1 2", new JSONObject(r.getString("body")).getString("a"));
        r = (JSONObject) await(l -> Request.postRawJSON(url, A, l));
        assertEquals("1 2", new JSONObject(r.getString("body")).getString("a"));
        // postURLEncode must send form content, which the server decodes back into params.
        r = (JSONObject) await(l -> Request.postURLEncode(url, Map.of("a", "1 2"), l));
        assertTrue(r.getString("type").startsWith("application/x-www-form-urlencoded"));
        assertEquals("1 2", params(r).getString("a"));
        r = (JSONObject) await(l -> Request.get(url, A, l));
        assertEquals("GET", r.getString("method"));
        assertEquals("1 2", params(r).getString("a"));
        // The /array path answers with an array, which postReturnObject passes on as a JSONArray
        // whose first element carries the path.
        assertEquals("/array", ((JSONArray) awaitObject(url + "/array")).getJSONObject(0).getString("path"));
        assertEquals("1 2", params(awaitObject(url)).getString("a"));

        // sendLog takes no listener, so the test waits for the server's record list to grow. It
        // then reads the new entry at the old size.
        int before = LoopServer.seen.size();
        Request.sendLog(url + "/log", A, null);
        Flow.until(() -> LoopServer.seen.size() > before);
        assertEquals("/log", LoopServer.seen.get(before).getString("path"));

        // RequestTask is checked for both GET and POST, with parameters echoed the same way as for
        // Request.
        r = (JSONObject) await(l -> new RequestTask(GTRequestMethod.GET, A, l).execute(url));
        assertEquals("GET", r.getString("method"));
        assertEquals("1 2", params(r).getString("a"));
        r = (JSONObject) await(l -> new RequestTask(GTRequestMethod.POST, A, l).execute(url));
        assertEquals("POST", r.getString("method"));
        assertEquals("1 2", params(r).getString("a"));
    }

    @Test
    public void non200AndUnreadableAnswersFail() throws Exception {
        String url = LoopServer.url();
        // networkErrorMessage is expected from /fail for post, postReturnObject and a POST
        // RequestTask alike.
        String network = activity.getString(R.string.networkErrorMessage);
        assertEquals(network, await(l -> Request.post(url + "/fail", A, l)));
        assertEquals(network, awaitObject(url + "/fail"));
        assertEquals(network, await(l -> new RequestTask(GTRequestMethod.POST, A, l).execute(url + "/fail")));
        // A /text answer to a GET RequestTask is expected to give the data error message, not the
        // network one.
        assertEquals(activity.getString(R.string.dataErrorMessage),
                await(l -> new RequestTask(GTRequestMethod.GET, A, l).execute(url + "/text")));
    }
}
