package com.syverio.client.core.service;

import com.syverio.client.api.utils.XGLog;

import org.json.JSONException;
import org.json.JSONObject;

public class AuthService {
    /**
     * The channel's login result as the JSON text the game and the XG servers receive; null
     * arguments are left out.
     */
    public static String authInfo(String channelId, String planId, String token, String uid, String userName, String ext) {
        JSONObject json = new JSONObject();
        try {
            json.put("channelId", channelId);
            json.put("planId", planId);
            json.put("token", token);
            json.put("uid", uid);
            json.put("userName", userName);
            // put with a null value removes the key, so a missing argument never appears as JSON
            // null.
            json.put("ext", ext);
        } catch (JSONException e) {
            // With text values and fixed keys put does not throw, so the text is always returned.
            XGLog.e("build authInfo error", e);
        }
        return json.toString();
    }
}
