package vng.com.gtsdk.core.model;

import java.util.UUID;

/**
 * Who claims the pre-registration reward. The transaction id is made here, since the request
 * cannot carry an empty one.
 */
public class RewardInfo {
    private String userID;
    private String serverID;
    private String roleID;
    /**
     * Made once per instance and has no setter. Retrying with the same RewardInfo keeps one id,
     * while a new instance gets a new one.
     */
    private String appTransID = UUID.randomUUID().toString();

    public String getUserID() {
        return userID;
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }

    public String getServerID() {
        return serverID;
    }

    public void setServerID(String serverID) {
        this.serverID = serverID;
    }

    public String getRoleID() {
        return roleID;
    }

    public void setRoleID(String roleID) {
        this.roleID = roleID;
    }

    public String getAppTransID() {
        return appTransID;
    }
}
