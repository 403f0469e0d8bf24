/*
 * Stores one order as a server trade number, a creation time in milliseconds, an integer id and
 * the payment details flattened to a JSON string. setPayInfoStringFrom writes the details under
 * fixed keys, and getPayInfoObject reads the same keys back into a new PayInfo, so the two methods
 * must change together. The string form lets the order be kept or passed around as text and
 * rebuilt later.
 */
package com.syverio.client.core.entity;

import com.syverio.client.api.entity.PayInfo;
import com.syverio.client.api.utils.JSONUtils;
import com.syverio.client.api.utils.XGLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 保存订单数据的实体类
 *
 */
public class XgOrderPayInfo {
    /**
     * payInfo对象转换为json字符串
     */
    private String payInfoString;

    /**
     * 服务端订单号
     */
    private String xgTradeNo;

    /**
     * 订单创建时间（毫秒）
     */
    private Long   createTime;

    /**
     * Defaults to 0; neither constructor sets it, so it holds a value only after setId.
     */
    private int    id;

    public XgOrderPayInfo() {}

    /**
     * Serializes payInfo at once, so later changes to that object do not reach this record, and
     * stamps createTime with the current clock.
     */
    public XgOrderPayInfo(PayInfo payInfo, String xgTradeNo) {
        this.setPayInfoStringFrom(payInfo);
        this.xgTradeNo = xgTradeNo;
        this.createTime = System.currentTimeMillis();
    }

    public Long getCreateTime() {
        return createTime;
    }

    public int getId() {
        return id;
    }

    /**
     * Parses payInfoString afresh on every call and returns a new PayInfo; a string that is not
     * valid JSON makes the constructor throw JSONException to the caller. Amounts and quantities
     * are read as ints and the rest as strings, matching how they were written.
     */
    public PayInfo getPayInfoObject() throws JSONException {
        JSONObject obj = new JSONObject(this.payInfoString);
        PayInfo info = new PayInfo();
        info.setUid(JSONUtils.getString(obj, "uid"));
        info.setProductId(JSONUtils.getString(obj, "productId"));
        info.setProductName(JSONUtils.getString(obj, "productName"));
        info.setProductDesc(JSONUtils.getString(obj, "productDesc"));
        info.setProductUnit(JSONUtils.getString(obj, "productUnit"));
        info.setProductUnitPrice(JSONUtils.getInt(obj, "productUnitPrice"));
        info.setProductQuantity(JSONUtils.getInt(obj, "productQuantity"));
        info.setTotalAmount(JSONUtils.getInt(obj, "totalAmount"));
        info.setPayAmount(JSONUtils.getInt(obj, "payAmount"));
        info.setCurrencyName(JSONUtils.getString(obj, "currencyName"));
        info.setRoleId(JSONUtils.getString(obj, "roleId"));
        info.setRoleName(JSONUtils.getString(obj, "roleName"));
        info.setRoleLevel(JSONUtils.getString(obj, "roleLevel"));
        info.setRoleVipLevel(JSONUtils.getString(obj, "roleVipLevel"));
        info.setServerId(JSONUtils.getString(obj, "serverId"));
        info.setZoneId(JSONUtils.getString(obj, "zoneId"));
        info.setPartyName(JSONUtils.getString(obj, "partyName"));
        info.setVirtualCurrencyBalance(JSONUtils.getString(obj, "virtualCurrencyBalance"));
        info.setCustomInfo(JSONUtils.getString(obj, "customInfo"));
        info.setGameTradeNo(JSONUtils.getString(obj, "gameTradeNo"));
        info.setGameCallbackUrl(JSONUtils.getString(obj, "gameCallbackUrl"));
        info.setAdditionalParams(JSONUtils.getString(obj, "additionalParams"));
        return info;
    }

    public String getPayInfoString() {
        return this.payInfoString;
    }

    public String getXgTradeNo() {
        return xgTradeNo;
    }

    public void setCreateTime(Long createTime) {
        this.createTime = createTime;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setPayInfoString(String payInfoString) {
        this.payInfoString = payInfoString;
    }

    /**
     * Builds a JSON object from the getters of info and replaces payInfoString with it; the key
     * names here are the contract that getPayInfoObject depends on.
     */
    public void setPayInfoStringFrom(PayInfo info) {
        JSONObject obj = new JSONObject();
        try {
            obj.put("uid", info.getUid());
            obj.put("productId", info.getProductId());
            obj.put("productName", info.getProductName());
            obj.put("productDesc", info.getProductDesc());
            obj.put("productUnit", info.getProductUnit());
            obj.put("productUnitPrice", info.getProductUnitPrice());
            obj.put("productQuantity", info.getProductQuantity());
            obj.put("totalAmount", info.getTotalAmount());
            obj.put("payAmount", info.getPayAmount());
            obj.put("currencyName", info.getCurrencyName());
            obj.put("roleId", info.getRoleId());
            obj.put("roleName", info.getRoleName());
            obj.put("roleLevel", info.getRoleLevel());
            obj.put("roleVipLevel", info.getRoleVipLevel());
            obj.put("serverId", info.getServerId());
            obj.put("zoneId", info.getZoneId());
            obj.put("partyName", info.getPartyName());
            obj.put("virtualCurrencyBalance", info.getVirtualCurrencyBalance());
            obj.put("customInfo", info.getCustomInfo());
            obj.put("gameTradeNo", info.getGameTradeNo());
            obj.put("gameCallbackUrl", info.getGameCallbackUrl());
            obj.put("additionalParams", info.getAdditionalParams());
        } catch (JSONException e) {
            e.printStackTrace();
            XGLog.e("setPayInfoStringFrom error ");
        }
        this.setPayInfoString(obj.toString());
    }

    public void setXgTradeNo(String xgTradeNo) {
        this.xgTradeNo = xgTradeNo;
    }

}
