package vng.com.gtsdk.core.network;

/**
 * The body arrives as a JSONArray or a JSONObject.
 */
public interface RequestJSONArrayListener {
    /**
     * Check with instanceof before casting.
     */
    void success(Object json);

    void fail(Error error);
}
