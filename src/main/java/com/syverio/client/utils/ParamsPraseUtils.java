/*
 * Turns SocialUserInfo records into JSON: one object per user, and an array for a friend list.
 */
package com.syverio.client.utils;

import com.syverio.client.api.utils.XGLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import vng.com.gtsdk.core.model.SocialUserInfo;

/**
 * Social users as JSON for the generic callback; null fields are left out.
 */
public class ParamsPraseUtils {
    public static JSONArray getFriends(SocialUserInfo[] friends) {
        JSONArray array = new JSONArray();
        // A null array is not guarded and throws here; an empty array yields an empty JSONArray.
        for (SocialUserInfo friend : friends) {
            array.put(getUserProfile(friend));
        }
        return array;
    }

    public static JSONObject getUserProfile(SocialUserInfo userInfo) {
        JSONObject json = new JSONObject();
        try {
            json.put("userID", userInfo.userID);
            json.put("name", userInfo.name);
            json.put("email", userInfo.email);
            json.put("birthday", userInfo.birthday);
            json.put("avatarImageURL", userInfo.avatarImageURL);
        } catch (JSONException e) {
            XGLog.e("parse SocialUserInfo error", e);
        }
        return json;
    }
}
