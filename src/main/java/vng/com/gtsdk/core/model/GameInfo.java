/*
 * Parses the game's configuration JSON into public fields the SDK reads: the game ID, keys and
 * tokens for outside services, payment and reward settings, account-protection adapter names, and
 * optional voice, LINE and CIAM settings. The version comes from the installed app, and the JSON
 * value is used only as a fallback. Country and language ignore the JSON: their no-argument
 * constructors read the IP lookup result cached under "RESPONSEIP" through Utils.loadModel. The
 * inner classes are non-static, so each needs an enclosing GameInfo, and JSON errors in the
 * constructors go to Utils.throwException.
 */
package vng.com.gtsdk.core.model;

import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import vng.com.gtsdk.core.helper.Utils;

public class GameInfo {
    public String gameID;
    public String gameVersion;
    public String clientKey;
    public JSONArray modules;
    public String appsFlyerDevKey;
    public String clientToken;
    public String googleFirebaseClientToken;
    public String facebookClientToken;
    public String secrectKey;
    public String paymentPrivateKey;
    public String paymentAppID;
    public String rewardSecrectKey;
    public String shopFrontID;
    public String lineAppID;
    public String ciamClientId;
    public String ciamRedirectUrl;

    public VoiceConfig voiceConfig;

    public Country country;
    public Language language;
    public int protectAccountCounter;
    public String adapterProtectAccount;
    public String adapterRecoverAccount;
    public JSONArray supports;
    public JSONArray loginChannels;
    public String isShowSupport;

    /**
     * gameID is the only key read here with getString, so without it parsing stops and every later
     * field keeps its Java default. gameVersion is set first, so it survives even malformed input.
     */
    public GameInfo(String dto) {
        try {
            // For example, version name 1.2.0 and code 45 give "1.2.0_45".
            gameVersion = Utils.getAppVersionName() + "_" + Utils.getAppVersionCode();
            JSONObject json = new JSONObject(dto);
            gameID = json.getString("gameID");
            // The result reduces to "_" only when both parts are empty, and only then is the JSON
            // gameVersion used, or an empty string.
            if (gameVersion == null || gameVersion.equals("_") || gameVersion.isEmpty()) {
                gameVersion = json.optString("gameVersion", "");
            }
            // optString gives an empty string for a missing key, so these fields are never null,
            // unlike modules, which is null when absent.
            clientKey = json.optString("clientKey");
            modules = json.optJSONArray("modules");
            appsFlyerDevKey = json.optString("appsFlyerDevKey", "");
            clientToken = json.optString("clientToken", "");
            googleFirebaseClientToken = json.optString("googleFirebaseClientToken", "");
            facebookClientToken = json.optString("facebookClientToken", "");
            secrectKey = json.optString("secrectKey", "");
            paymentPrivateKey = json.optString("paymentPrivateKey", "");
            paymentAppID = json.optString("paymentAppID", "");
            rewardSecrectKey = json.optString("rewardSecrectKey");
            shopFrontID = json.optString("shopFrontID");

            country = new Country();
            language = new Language();
            // -1 means the counter is absent.
            protectAccountCounter = json.optInt("protectAccountCounter", -1);
            // The JSON keys contain the word Guest; the field names do not.
            adapterProtectAccount = json.optString("adapterProtectGuestAccount", "");
            adapterRecoverAccount = json.optString("adapterRecoverGuestAccount", "");
            // voiceConfig stays null without a "voice" key; a "voice" value that is not an object
            // throws into the catch below.
            if (json.has("voice"))
                voiceConfig = new VoiceConfig(json.getJSONObject("voice"));

            // The key is spelled "lineAppId"; without it lineAppID stays null, not empty.
            if (json.has("lineAppId"))
                lineAppID = json.optString("lineAppId");

            if (json.has("ciam")){
                JSONObject ciamJson = json.optJSONObject("ciam");
                ciamClientId = ciamJson.optString("clientId");
                ciamRedirectUrl = ciamJson.optString("redirectUrl");
            }
        } catch (JSONException e) {
            Utils.throwException(e);
        }

    }

    public class Country {
        public String name;
        public String country_code;
        public String country_login;

        /**
         * Every value falls back to an empty string when the cached IP info or that value is
         * missing.
         */
        public Country() {
            IPInfo ipInfo = (IPInfo) Utils.loadModel(Utils.getActivity(), "RESPONSEIP", IPInfo.class);
            if (ipInfo != null) {
                name = TextUtils.isEmpty(ipInfo.country) ? "" : ipInfo.country;
                country_login = TextUtils.isEmpty(ipInfo.country_login) ? "" : ipInfo.country_login;
                country_code = TextUtils.isEmpty(ipInfo.country_code) ? "" : ipInfo.country_code;
            } else {
                name = "";
                country_code = "";
                country_login = "";
            }
        }

        /**
         * IP values win over the JSON. An empty IP country_code copies country_login, so with no
         * IP login or code and a JSON code of "TH", both codes become "TH". With IP info present,
         * a missing JSON key throws through getString; without it, optString yields empty strings.
         */
        public Country(JSONObject dto) {
            try {
                IPInfo ipInfo = (IPInfo) Utils.loadModel(Utils.getActivity(), "RESPONSEIP", IPInfo.class);
                if (ipInfo != null) {
                    name = TextUtils.isEmpty(ipInfo.country) ? dto.getString("name") : ipInfo.country;
                    country_login = TextUtils.isEmpty(ipInfo.country_login) ? dto.getString("code") : ipInfo.country_login;
                    country_code = TextUtils.isEmpty(ipInfo.country_code) ? country_login : ipInfo.country_code;
                } else {
                    name = dto.optString("name");
                    country_login = dto.optString("code");
                    country_code = country_login;
                }
            } catch (JSONException e) {
                Utils.throwException(e);
            }
        }
    }

    public class Language {
        public String current;
        public String Default;
        public String[] languages;

        /**
         * current is always empty and languages always an empty array. Default stays empty unless
         * the IP info names a language: one found in Utils.lang becomes "en", and any other is
         * kept as is.
         */
        public Language() {
            IPInfo ipInfo = (IPInfo) Utils.loadModel(Utils.getActivity(), "RESPONSEIP", IPInfo.class);
            if (ipInfo != null) {
                current = "";
                Default = "";
                if (!TextUtils.isEmpty(ipInfo.country_language)) {
                    Default = Utils.lang.indexOf(ipInfo.country_language) > -1 ? "en" : ipInfo.country_language;
                }
                languages = new String[0];
            } else {
                current = "";
                Default = "";
                languages = new String[0];
            }
        }

        /**
         * current and languages are required keys; a missing or empty "default" becomes "en", and
         * the languages array is copied into a String array of the same length.
         */
        public Language(JSONObject dto) {
            try {
                current = dto.getString("current");
                Default = dto.optString("default");
                if (TextUtils.isEmpty(Default)) {
                    Default = "en";
                }

                JSONArray languagesJson = dto.getJSONArray("languages");
                int count = languagesJson.length();
                languages = new String[count];
                for (int i = 0; i < count; i++) {
                    languages[i] = languagesJson.getString(i);
                }
            } catch (JSONException e) {
                Utils.throwException(e);
            }
        }
    }

    public class Support {
        public String name;
        public int index;
        public int line;

        /**
         * On a missing key the error is only printed, and fields not yet read keep their defaults.
         */
        public Support(JSONObject dto) {
            try {
                name = dto.getString("name");
                index = dto.getInt("index");
                line = dto.getInt("line");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public class LoginChannel {
        public String name;
        public int index;
        public int line;

        /**
         * Reads the same three keys as Support, with the same handling of a missing key.
         */
        public LoginChannel(JSONObject dto) {
            try {
                name = dto.getString("name");
                index = dto.getInt("index");
                line = dto.getInt("line");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public class VoiceConfig{
        public String appID;
        public String key;

        public VoiceConfig (JSONObject data){
            try {
                appID = data.getString("appID");
                key = data.getString("key");
            } catch (JSONException e) {

            }
        }
    }

    /**
     * Only gameID is printed, so the key and token fields never appear in this output.
     */
    @Override
    public String toString() {
        return "=====GameInfo=====\n" +
                "gameID: " + gameID + "\n" +
                "====================";
    }

    /**
     * Returns the app's label from the PackageManager, or an empty string if the package info
     * cannot be found.
     */
    public static String getAppName(Context context) {
        try {
            PackageManager packageManager = context.getPackageManager();
            return packageManager.getApplicationLabel(packageManager.getApplicationInfo(context.getPackageName(), 0)).toString();
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
