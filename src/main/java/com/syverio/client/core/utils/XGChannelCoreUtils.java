package com.syverio.client.core.utils;

import com.syverio.client.api.utils.JSONUtils;
import com.syverio.client.api.utils.XGLog;

import org.json.JSONException;
import org.json.JSONObject;

public class XGChannelCoreUtils {
    /**
     * The "uid" of the authInfo JSON made by AuthService.authInfo; null when it is not JSON.
     */
    public static String getUidByAuthInfo(String authInfo) {
        try {
            // Also null when the JSON has no uid or holds JSON null there.
            return JSONUtils.getString(new JSONObject(authInfo), "uid");
        } catch (JSONException e) {
            XGLog.e("parse authInfo error", e);
            return null;
        }
    }
}
