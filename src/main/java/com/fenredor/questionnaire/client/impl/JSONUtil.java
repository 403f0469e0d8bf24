/*
 * Builds JSON request parameters from a flat list of alternating keys and values, expanding role
 * objects into their individual fields. buildJSONObject walks the pairs and dispatches on the
 * value type, calling putRoleInfo for QRoleInfo values. Both methods wrap any JSONException in an
 * unchecked RuntimeException.
 */
package com.fenredor.questionnaire.client.impl;

import android.text.TextUtils;

import com.fenredor.questionnaire.client.QRoleInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class JSONUtil {
    public JSONUtil() {
    }

    public static JSONObject buildJSONObject(Object... objects) {
        // The cast selects the overload that takes a target object, so a new JSONObject is created
        // for the pairs.
        return buildJSONObject((JSONObject)null, objects);
    }

    /**
     * Puts the given key/value pairs (key at even index, value after it) into the object.
     * Null values are skipped; a QRoleInfo value is expanded into its fields.
     */
    public static JSONObject buildJSONObject(JSONObject jsonObject, Object... objects) {
        // A target object passed in is filled in place and returned, so existing keys with the
        // same name are overwritten.
        JSONObject param = jsonObject == null?new JSONObject():jsonObject;
        if(objects == null) {
            return param;
        } else {
            try {
                // Steps by two. For ("a", 1, "b"), the pair a=1 is put, and the trailing "b" with
                // no value is skipped by the bounds check.
                for(int i = 0; i < objects.length; i += 2) {
                    if(i + 1 < objects.length) {
                        Object value = objects[i + 1];
                        // A null value skips the whole pair, so its key is neither written nor
                        // removed.
                        if(value != null) {
                            String key = objects[i].toString();
                            if(value instanceof String) {
                                param.put(key, value.toString());
                            } else if(value instanceof Integer) {
                                param.put(key, ((Integer)value).intValue());
                            } else if(value instanceof QRoleInfo) {
                                // A QRoleInfo value ignores its key, and its fields are merged
                                // into the top level of param rather than nested under that key.
                                putRoleInfo(param, (QRoleInfo)value);
                            } else if(value instanceof JSONObject) {
                                param.put(key, (JSONObject)value);
                            } else {
                                // Any other type is handed to the generic put unchanged.
                                param.put(key, value);
                            }
                        }
                    }
                }

                return param;
            } catch (JSONException ex) {
                throw new RuntimeException(ex);
            }
        }
    }

    /**
     * Writes role fields straight into the given object. The level, VIP level and two age values
     * are put unconditionally, while the string fields are added only when non-empty. Unlike
     * buildEventBody, levels and ages are kept exactly as the getters return them, and several
     * keys differ, such as account, zoneId and serverId.
     */
    public static void putRoleInfo(JSONObject jsonObject, QRoleInfo roleInfoParam) {
        if(roleInfoParam == null) {
            return;
        } else {
            try {
                jsonObject.put("roleLevel", roleInfoParam.getRoleLevel());
                jsonObject.put("roleVipLevel", roleInfoParam.getRoleVipLevel());
                jsonObject.put("ageInGame", roleInfoParam.getAgeInGame());
                jsonObject.put("accountAgeInGame", roleInfoParam.getAccountAgeInGame());
                if(!TextUtils.isEmpty(roleInfoParam.getAccount())) {
                    jsonObject.put("account", roleInfoParam.getAccount());
                }

                if(!TextUtils.isEmpty(roleInfoParam.getRoleId())) {
                    jsonObject.put("roleId", roleInfoParam.getRoleId());
                }

                if(!TextUtils.isEmpty(roleInfoParam.getRoleName())) {
                    jsonObject.put("roleName", roleInfoParam.getRoleName());
                }

                if(!TextUtils.isEmpty(roleInfoParam.getRoleType())) {
                    jsonObject.put("roleType", roleInfoParam.getRoleType());
                }

                if(!TextUtils.isEmpty(roleInfoParam.getZoneId())) {
                    jsonObject.put("zoneId", roleInfoParam.getZoneId());
                }

                if(!TextUtils.isEmpty(roleInfoParam.getZoneName())) {
                    jsonObject.put("zoneName", roleInfoParam.getZoneName());
                }

                if(!TextUtils.isEmpty(roleInfoParam.getServerId())) {
                    jsonObject.put("serverId", roleInfoParam.getServerId());
                }

                if(!TextUtils.isEmpty(roleInfoParam.getServerName())) {
                    jsonObject.put("serverName", roleInfoParam.getServerName());
                }

                if(!TextUtils.isEmpty(roleInfoParam.getGender())) {
                    jsonObject.put("gender", roleInfoParam.getGender());
                }

                if(!TextUtils.isEmpty(roleInfoParam.getMissionId())) {
                    jsonObject.put("missionId", roleInfoParam.getMissionId());
                }

                if(!TextUtils.isEmpty(roleInfoParam.getMissionName())) {
                    jsonObject.put("missionName", roleInfoParam.getMissionName());
                }

                if(!TextUtils.isEmpty(roleInfoParam.getPartyName())) {
                    jsonObject.put("partyName", roleInfoParam.getPartyName());
                }

                if(!TextUtils.isEmpty(roleInfoParam.getRoleFigure())) {
                    jsonObject.put("roleFigure", roleInfoParam.getRoleFigure());
                }

                if(!TextUtils.isEmpty(roleInfoParam.getQuestId())) {
                    jsonObject.put("questId", roleInfoParam.getQuestId());
                }

                if(!TextUtils.isEmpty(roleInfoParam.getQuestName())) {
                    jsonObject.put("questName", roleInfoParam.getQuestName());
                }

                if(!TextUtils.isEmpty(roleInfoParam.getExt())) {
                    // ext is parsed as JSON object text and nested. Text that is not a JSON object
                    // throws a JSONException after the earlier fields were already put, and that
                    // exception is rethrown as a RuntimeException.
                    jsonObject.put("ext", new JSONObject(roleInfoParam.getExt()));
                }

            } catch (JSONException ex) {
                throw new RuntimeException(ex);
            }
        }
    }
}
