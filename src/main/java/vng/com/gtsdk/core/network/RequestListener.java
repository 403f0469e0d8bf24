/*
 * Receives a request's response body as a JSONObject, or the Error that ended it.
 */
package vng.com.gtsdk.core.network;

import org.json.JSONObject;

public interface RequestListener {
    void success(JSONObject json);

    void fail(Error error);
}
