/*
 * Reads four location fields from JSON in its constructor, and toJson writes them back under the
 * same keys. Utils.saveModel and loadModel use this pair to save the cached value and restore it.
 */
package vng.com.gtsdk.core.model;

import org.json.JSONException;
import org.json.JSONObject;

import vng.com.gtsdk.core.helper.Utils;

/**
 * Where the player is, as cached under "RESPONSEIP".
 */
public class IPInfo extends ModelInfo {
    public String country;
    public String country_code;
    public String country_login;
    public String country_language;

    public IPInfo(String dto) {
        super(dto);
        try {
            JSONObject json = new JSONObject(dto);
            // optString gives "" for a missing key, so an absent field loads as "", not null, and
            // is saved back as "".
            country = json.optString("country");
            country_code = json.optString("country_code");
            country_login = json.optString("country_login");
            country_language = json.optString("country_language");
        } catch (JSONException e) {
            // Text that is not JSON fails the constructor with a RuntimeException, so a corrupt
            // saved value cannot come back as an empty model.
            Utils.throwException(e);
        }
    }

    @Override
    public String toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("country", country);
            json.put("country_code", country_code);
            json.put("country_login", country_login);
            json.put("country_language", country_language);
        } catch (JSONException e) {
            Utils.throwException(e);
        }
        return json.toString();
    }
}
