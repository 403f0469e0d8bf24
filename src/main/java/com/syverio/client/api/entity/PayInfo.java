/*
 * Describes one purchase as a mutable bean: product, price, role, server and the game's own order
 * number, with no checks in any setter. SYVERIO.pay hands it to the channel. On success or an
 * undecided result, SYVERIO.pay stores it for order polling under the SDK's trade number.
 */
package com.syverio.client.api.entity;

/**
 * 支付信息，金额单位为分
 */
public class PayInfo {
    private String uid;
    private String productId;
    private String productName;
    private String productDesc;
    private String productUnit;
    /**
     * The price fields are int, so the largest amount is 2,147,483,647 of the unit. The bean does
     * not compute totalAmount from unit price and quantity, so the caller sets both, as the
     * example does with 99 × 1 = 99.
     */
    private int productUnitPrice;
    private int productQuantity;
    private int totalAmount;
    /**
     * Set apart from totalAmount, so the two may differ; the example sets both to 99.
     */
    private int payAmount;
    private String currencyName;
    private String roleId;
    private String roleName;
    private String roleLevel;
    /**
     * Text here, while QRoleInfo holds the VIP level as an int.
     */
    private String roleVipLevel;
    private String serverId;
    private String zoneId;
    private String partyName;
    /**
     * A balance carried as text, not as a number.
     */
    private String virtualCurrencyBalance;
    /**
     * Free text; nothing here parses or limits it.
     */
    private String customInfo;
    /**
     * The game's own order number, kept alongside the SDK's trade number that comes back in
     * PayResult. The example builds it from "game-order-" and the current milliseconds.
     */
    private String gameTradeNo;
    private String gameCallbackUrl;
    private String additionalParams;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getProductDesc() {
        return productDesc;
    }

    public void setProductDesc(String productDesc) {
        this.productDesc = productDesc;
    }

    public String getProductUnit() {
        return productUnit;
    }

    public void setProductUnit(String productUnit) {
        this.productUnit = productUnit;
    }

    public int getProductUnitPrice() {
        return productUnitPrice;
    }

    public void setProductUnitPrice(int productUnitPrice) {
        this.productUnitPrice = productUnitPrice;
    }

    public int getProductQuantity() {
        return productQuantity;
    }

    public void setProductQuantity(int productQuantity) {
        this.productQuantity = productQuantity;
    }

    public int getTotalAmount() {
        return totalAmount;
    }

    public void setTotalAmount(int totalAmount) {
        this.totalAmount = totalAmount;
    }

    public int getPayAmount() {
        return payAmount;
    }

    public void setPayAmount(int payAmount) {
        this.payAmount = payAmount;
    }

    public String getCurrencyName() {
        return currencyName;
    }

    public void setCurrencyName(String currencyName) {
        this.currencyName = currencyName;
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

    public String getRoleLevel() {
        return roleLevel;
    }

    public void setRoleLevel(String roleLevel) {
        this.roleLevel = roleLevel;
    }

    public String getRoleVipLevel() {
        return roleVipLevel;
    }

    public void setRoleVipLevel(String roleVipLevel) {
        this.roleVipLevel = roleVipLevel;
    }

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public String getZoneId() {
        return zoneId;
    }

    public void setZoneId(String zoneId) {
        this.zoneId = zoneId;
    }

    public String getPartyName() {
        return partyName;
    }

    public void setPartyName(String partyName) {
        this.partyName = partyName;
    }

    public String getVirtualCurrencyBalance() {
        return virtualCurrencyBalance;
    }

    public void setVirtualCurrencyBalance(String virtualCurrencyBalance) {
        this.virtualCurrencyBalance = virtualCurrencyBalance;
    }

    public String getCustomInfo() {
        return customInfo;
    }

    public void setCustomInfo(String customInfo) {
        this.customInfo = customInfo;
    }

    public String getGameTradeNo() {
        return gameTradeNo;
    }

    public void setGameTradeNo(String gameTradeNo) {
        this.gameTradeNo = gameTradeNo;
    }

    public String getGameCallbackUrl() {
        return gameCallbackUrl;
    }

    public void setGameCallbackUrl(String gameCallbackUrl) {
        this.gameCallbackUrl = gameCallbackUrl;
    }

    public String getAdditionalParams() {
        return additionalParams;
    }

    public void setAdditionalParams(String additionalParams) {
        this.additionalParams = additionalParams;
    }
}
