package com.syverio.client.api.utils;

import org.json.JSONObject;

public class JSONUtils {
    /**
     * Null for a null object, a missing key or a JSON null; other values as their string form.
     */
    public static String getString(JSONObject json, String key) {
        if (json == null || json.isNull(key)) {
            return null;
        }
        // Numbers and booleans come back as text, e.g. 5 gives "5".
        return json.optString(key);
    }

    /**
     * 0 for a null object, a missing key or a value that is not a number.
     */
    public static int getInt(JSONObject json, String key) {
        if (json == null) {
            return 0;
        }
        // A double is cut to its integer part, e.g. 2.9 gives 2; numeric text like "7" is parsed.
        return json.optInt(key);
    }
}
