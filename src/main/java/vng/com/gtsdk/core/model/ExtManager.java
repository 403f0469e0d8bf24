package vng.com.gtsdk.core.model;

import org.json.JSONObject;

/**
 * Keeps the "extInfo" the user server sends with a login.
 */
public class ExtManager {
    public static final ExtManager shared = new ExtManager();
    /**
     * null until setInfo runs. Each call replaces the object whole rather than merging it.
     */
    public JSONObject info;

    public void setInfo(JSONObject info) {
        this.info = info;
    }
}
