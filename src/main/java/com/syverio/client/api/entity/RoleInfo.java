/*
 * Holds one game role's identity and place, meaning the user id, role id, name, type, level and
 * server, as plain strings with no checks and no defaults. Each field is set and read only through
 * its own accessor.
 */
package com.syverio.client.api.entity;

/**
 * 角色信息
 */
public class RoleInfo {
    private String uid;
    private String roleId;
    private String roleName;
    private String roleType;
    /**
     * Level is kept as text, so comparing levels needs parsing first. It stays null until set.
     */
    private String roleLevel;
    /**
     * The server id and server name are separate fields, and nothing here keeps them consistent
     * with each other.
     */
    private String serverId;
    private String serverName;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getRoleId() {
        return roleId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public String getRoleType() {
        return roleType;
    }

    public void setRoleType(String roleType) {
        this.roleType = roleType;
    }

    public String getRoleLevel() {
        return roleLevel;
    }

    public void setRoleLevel(String roleLevel) {
        this.roleLevel = roleLevel;
    }

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public String getServerName() {
        return serverName;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }
}
