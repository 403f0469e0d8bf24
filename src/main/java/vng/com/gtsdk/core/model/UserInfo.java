/*
 * Holds one signed-in account and stores it per login type. save writes the record under
 * "GTUserInfo" plus the type and records that type as lastLoginType, and currentUser reads that
 * type back to load the matching record. toJson writes the same keys the String constructor reads,
 * so a record written by toJson parses back into the same field values.
 */
package vng.com.gtsdk.core.model;

import org.json.JSONObject;

import vng.com.gtsdk.GTSDK;
import vng.com.gtsdk.core.enums.Store;
import vng.com.gtsdk.core.helper.Utils;

public class UserInfo extends ModelInfo {
    /**
     * Indexed by the numeric login type: stringType(5) returns "GU", and a type outside 0 to 9
     * throws ArrayIndexOutOfBoundsException.
     */
    private static final String[] LoginTypes = new String[]{"Unknown", "FB", "ZL", "GG", "ZM", "GU", "Line", "AP","EM", "CM"};

    public String userId;
    public String displayName;
    public String oauthen;
    public String sessionId;
    public int type;
    public double lastupdateSession;
    public String socialId;
    public String email;
    public String tokenForBusiness;
    public boolean map;
    public String token;
    public Store store;

    /**
     * Storage key per login type; for example, type 3 gives "GTUserInfo3".
     */
    public static String keyWithType(int type) {
        return "GTUserInfo" + type;
    }

    public static String stringType(int type) {
        return LoginTypes[type];
    }

    public static UserInfo loadUserWithType(int type) {
        String key = UserInfo.keyWithType(type);
        Utils.printLog("----------- " + key);
        return (UserInfo) Utils.loadModel(key, UserInfo.class);
    }

    /**
     * Follows whichever type was saved last, so saving another login type switches the current
     * user.
     */
    public static UserInfo currentUser() {
        return UserInfo.loadUserWithType(Utils.loadInt("lastLoginType"));
    }

    private static void updateLastLoginType(int type) {
        Utils.saveInt(type, "lastLoginType");
    }

    public UserInfo() {
        super("{}");
    }

    /**
     * userId, displayName, sessionId, type and lastUpdateSession are required. The JSON keys
     * lastUpdateSession and socialID differ in case from their fields. Any failure, including a
     * store ordinal out of range, goes to Utils.throwException.
     */
    public UserInfo(String dto) {
        super(dto);
        try {
            JSONObject json = new JSONObject(dto);
            userId = json.getString("userId");
            displayName = json.getString("displayName");
            oauthen = json.optString("oauthen", "");
            sessionId = json.getString("sessionId");
            type = json.getInt("type");
            lastupdateSession = json.getDouble("lastUpdateSession");
            socialId = json.optString("socialID", "");
            email = json.optString("email", "");
            tokenForBusiness = json.optString("tokenForBusiness", "");
            token =  json.optString("token", "");
            map =  json.optBoolean("map", false);
            int storeOrd = json.optInt("store", 0);
            // The store is kept as its enum ordinal, 0 when missing, so reordering the Store
            // constants would change what saved records load as.
            store = Store.values()[storeOrd];
        } catch (Exception e) {
            Utils.throwException(e);
        }
    }

    public void logout() {
        // guest accounts (type 5) keep their saved data
        if (type != 5) {
            Utils.removeModel(UserInfo.keyWithType(type));
        }
    }

    /**
     * Needs GTSDK.shared.gameInfo to be set; type 1 with country name Vietnam gives "FB_VIETNAM".
     */
    public String getLoginType() {
        return stringType(type) + "_" + GTSDK.shared.gameInfo.country.name.toUpperCase();
    }

    public String getLoginCodeType() {
        return stringType(type) + "_" + GTSDK.shared.gameInfo.country.country_code.toUpperCase();
    }

    /**
     * Records the login type before writing the record under the same type-based key that logout
     * removes.
     */
    public void save() {
        UserInfo.updateLastLoginType(type);
        Utils.saveModel(this, UserInfo.keyWithType(type));
    }

    @Override
    public String toJson() {
        // The JSON is built by hand; JSONObject.quote escapes each string value (a null one is
        // written as "null"). "map" is written as a string, and optBoolean in the constructor still
        // reads it back.
        StringBuilder sb = new StringBuilder();
        sb.append("{\"userId\":").append(JSONObject.quote(String.valueOf(userId))).append(",");
        sb.append("\"displayName\":").append(JSONObject.quote(String.valueOf(displayName))).append(",");
        sb.append("\"oauthen\":").append(JSONObject.quote(String.valueOf(oauthen))).append(",");
        sb.append("\"sessionId\":").append(JSONObject.quote(String.valueOf(sessionId))).append(",");
        sb.append("\"type\":").append(type).append(",");
        sb.append("\"lastUpdateSession\":").append(lastupdateSession).append(",");
        sb.append("\"socialID\":").append(JSONObject.quote(String.valueOf(socialId))).append(",");
        sb.append(" \"email\":").append(JSONObject.quote(String.valueOf(email))).append(",");
        sb.append(" \"tokenForBusiness\":").append(JSONObject.quote(String.valueOf(tokenForBusiness))).append(",");
        sb.append("\"map\":\"").append(map ? "true" : "false").append("\",");
        sb.append("\"token\":").append(JSONObject.quote(String.valueOf(token))).append(",");
        sb.append("\"store\":").append(store.ordinal()).append("}");
        return sb.toString();
    }
}
