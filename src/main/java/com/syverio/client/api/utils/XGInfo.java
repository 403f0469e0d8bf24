/*
 * Loads the XG JSON settings from the app's assets in init and serves each setting by key through
 * getValue. Every getter therefore returns null until init has run, or when the key is absent.
 * init also fixes a device id that survives restarts by storing a random UUID in shared
 * preferences on the first run. The auth token is held only in memory for the life of the process.
 */
package com.syverio.client.api.utils;

import android.content.Context;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

import org.json.JSONObject;

/**
 * The XG settings, read from the asset xg_config.json by init, and the values kept for this run.
 */
public class XGInfo {
    private static final String CONFIG_FILE = "xg_config.json";
    private static final String KEY_DEVICE_ID = "xgDeviceId";

    /**
     * This is null before init and after a failed read. JSONUtils.getString then yields null for
     * every key.
     */
    private static JSONObject config;
    private static String packageName;
    private static String deviceId;
    private static String authToken;

    /**
     * A missing or unreadable config is logged; every value then reads as null.
     */
    public static void init(Context context) {
        packageName = context.getPackageName();
        StringBuilder text = new StringBuilder();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(context.getAssets().open(CONFIG_FILE), StandardCharsets.UTF_8))) {
            String line;
            while ((line = reader.readLine()) != null) {
                // Lines are joined without separators, which JSON parsing does not need.
                text.append(line);
            }
            config = new JSONObject(text.toString());
        } catch (Exception e) {
            config = null;
            XGLog.e("read " + CONFIG_FILE + " failed", e);
        }
        // 设备ID只生成一次，保存后复用
        XGSharePreferenceUtils preferences = XGSharePreferenceUtils.getInstance(context);
        deviceId = preferences.getStringValue(KEY_DEVICE_ID);
        // An empty stored id counts as missing too, so it is replaced with a fresh UUID and saved.
        if (StringUtil.isEmpty(deviceId)) {
            deviceId = UUID.randomUUID().toString();
            preferences.setStringValue(KEY_DEVICE_ID, deviceId);
        }
    }

    public static String getValue(String key) {
        return JSONUtils.getString(config, key);
    }

    public static String getXGAppId() {
        return getValue("xgAppId");
    }

    public static String getXGAppKey() {
        return getValue("xgAppKey");
    }

    public static String getChannelId() {
        return getValue("channelId");
    }

    public static String getXGPlanId() {
        return getValue("planId");
    }

    public static String getXgProductId() {
        return getValue("xgProductId");
    }

    public static String getXGAuthUrl() {
        return getValue("xgAuthUrl");
    }

    public static String getXGRechargeUrl() {
        return getValue("xgRechargeUrl");
    }

    public static String getXGBuildNumber() {
        return getValue("buildNumber");
    }

    public static String getXGDeviceId() {
        // Returns null until init has run.
        return deviceId;
    }

    public static String getPackageName() {
        return packageName;
    }

    /**
     * The authInfo of the last successful login, or null before one.
     */
    public static String getAuthToken() {
        return authToken;
    }

    public static void setAuthToken(String authToken) {
        // The field is static, so every caller shares it and it is lost when the process ends.
        XGInfo.authToken = authToken;
    }
}
