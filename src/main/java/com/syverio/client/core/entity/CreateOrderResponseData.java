/*
 * Holds the fields of a created order as strings that are set one by one. Only tradeNo, prepayId
 * and sign can be read back through getters. Nothing here parses, validates or defaults a value,
 * so any field not set stays null.
 */
package com.syverio.client.core.entity;

/**
 * XG SDK Server响应CreateOrder请求的数据
 */
public class CreateOrderResponseData {
    private String channelAppId;
    private String xgAppId;
    private String channelId;
    private String planId;
    private String uid;
    /**
     * The XG trade number is kept apart from channelTradeNo and gameTradeNo, which are three
     * separate numbers for the same order.
     */
    private String tradeNo;
    private String channelTradeNo;
    /**
     * Stays null unless the response supplied it and the setter was called.
     */
    private String prepayId;
    private String nonceStr;
    private String customInfo;
    private String gameTradeNo;
    private String tokenUrl;
    /**
     * Kept as received text and not parsed into a time.
     */
    private String submitTime;
    /**
     * Stored as received; this class does not check it against the other fields.
     */
    private String sign;

    public String getTradeNo() {
        return tradeNo;
    }

    public String getPrepayId() {
        return prepayId;
    }

    public String getSign() {
        return sign;
    }

    public void setChannelAppId(String channelAppId) {
        this.channelAppId = channelAppId;
    }

    public void setXgAppId(String xgAppId) {
        this.xgAppId = xgAppId;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public void setPlanId(String planId) {
        this.planId = planId;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setTradeNo(String tradeNo) {
        this.tradeNo = tradeNo;
    }

    public void setChannelTradeNo(String channelTradeNo) {
        this.channelTradeNo = channelTradeNo;
    }

    public void setPrepayId(String prepayId) {
        this.prepayId = prepayId;
    }

    public void setNonceStr(String nonceStr) {
        this.nonceStr = nonceStr;
    }

    public void setCustomInfo(String customInfo) {
        this.customInfo = customInfo;
    }

    public void setGameTradeNo(String gameTradeNo) {
        this.gameTradeNo = gameTradeNo;
    }

    public void setTokenUrl(String tokenUrl) {
        this.tokenUrl = tokenUrl;
    }

    public void setSubmitTime(String submitTime) {
        this.submitTime = submitTime;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }
}
