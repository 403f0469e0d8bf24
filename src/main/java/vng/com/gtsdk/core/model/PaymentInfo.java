/*
 * A mutable holder for one purchase request. Every String field starts as null and amount as 0.0,
 * and each setter assigns its value without checks. itemDisplayName and amount have setters but no
 * getters in this class.
 */
package vng.com.gtsdk.core.model;

/**
 * What the game buys: the store item and who it is for. addInfo and appTransID go to the billing
 * server's createOrder as given.
 */
public class PaymentInfo {
    /**
     * The account the purchase is credited to; null until setUserID is called.
     */
    private String userID;
    private String serverID;
    private String roleID;
    private String itemID;
    private String itemDisplayName;
    private String addInfo;
    private String appTransID;
    /**
     * As a double, it holds decimal prices only approximately: 0.1 is stored as the nearest binary
     * value.
     */
    private double amount;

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

    public String getItemID() {
        return itemID;
    }

    public void setItemID(String itemID) {
        this.itemID = itemID;
    }

    public void setItemDisplayName(String itemDisplayName) {
        this.itemDisplayName = itemDisplayName;
    }

    public String getAddInfo() {
        return addInfo;
    }

    public void setAddInfo(String addInfo) {
        this.addInfo = addInfo;
    }

    public String getAppTransID() {
        return appTransID;
    }

    public void setAppTransID(String appTransID) {
        this.appTransID = appTransID;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }
}
