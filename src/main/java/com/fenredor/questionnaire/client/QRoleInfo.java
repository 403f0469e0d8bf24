/*
 * Holds one role's attributes as a plain bean that the questionnaire client reads through the
 * shared instance. ExampleGameActivity sets roleId, roleName, roleLevel and serverId on it before
 * taking the service. Fields that are never set stay null, except roleVipLevel, which stays 0.
 */
package com.fenredor.questionnaire.client;

/**
 * The player's role, sent with every fresh and in the questionnaire URL. The game fills
 * QRoleInfo.instance. roleLevel, ageInGame and accountAgeInGame hold numbers as text; ext holds a
 * JSON object string.
 */
public class QRoleInfo {

    /**
     * Public, static and not final, so any code may replace it. Readers that took the reference
     * before a replacement keep the old object, and setters on the shared object change what every
     * later fresh sends.
     */
    public static QRoleInfo instance = new QRoleInfo();

    private String account;
    private String roleId;
    private String roleName;
    private String roleType;
    /**
     * Text, not a number: setRoleLevel("1") is how the example passes level one.
     */
    private String roleLevel;
    /**
     * The only numeric field. As an int it cannot be null and defaults to 0, whereas PayInfo
     * carries the VIP level as text.
     */
    private int roleVipLevel;
    private String zoneId;
    private String zoneName;
    /**
     * Separate from zoneId: the example fills only serverId, so zoneId stays null.
     */
    private String serverId;
    private String serverName;
    private String gender;
    private String ageInGame;
    private String accountAgeInGame;
    private String missionId;
    private String missionName;
    private String partyName;
    private String roleFigure;
    private String questId;
    private String questName;
    /**
     * The setter stores whatever string it is given; nothing here checks that it parses as a JSON
     * object.
     */
    private String ext;

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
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

    public int getRoleVipLevel() {
        return roleVipLevel;
    }

    public void setRoleVipLevel(int roleVipLevel) {
        this.roleVipLevel = roleVipLevel;
    }

    public String getZoneId() {
        return zoneId;
    }

    public void setZoneId(String zoneId) {
        this.zoneId = zoneId;
    }

    public String getZoneName() {
        return zoneName;
    }

    public void setZoneName(String zoneName) {
        this.zoneName = zoneName;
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

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getAgeInGame() {
        return ageInGame;
    }

    public void setAgeInGame(String ageInGame) {
        this.ageInGame = ageInGame;
    }

    public String getAccountAgeInGame() {
        return accountAgeInGame;
    }

    public void setAccountAgeInGame(String accountAgeInGame) {
        this.accountAgeInGame = accountAgeInGame;
    }

    public String getMissionId() {
        return missionId;
    }

    public void setMissionId(String missionId) {
        this.missionId = missionId;
    }

    public String getMissionName() {
        return missionName;
    }

    public void setMissionName(String missionName) {
        this.missionName = missionName;
    }

    public String getPartyName() {
        return partyName;
    }

    public void setPartyName(String partyName) {
        this.partyName = partyName;
    }

    public String getRoleFigure() {
        return roleFigure;
    }

    public void setRoleFigure(String roleFigure) {
        this.roleFigure = roleFigure;
    }

    public String getQuestId() {
        return questId;
    }

    public void setQuestId(String questId) {
        this.questId = questId;
    }

    public String getQuestName() {
        return questName;
    }

    public void setQuestName(String questName) {
        this.questName = questName;
    }

    public String getExt() {
        return ext;
    }

    public void setExt(String ext) {
        this.ext = ext;
    }
}
