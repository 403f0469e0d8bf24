/*
 * Holds a payment outcome: a code and message, the game's and the SDK's trade numbers, and the
 * channel's code and message. Only code, msg and channelMsg have setters; the rest are fixed by
 * the constructor.
 */
package com.syverio.client.api.entity;

/**
 * 支付结果
 */
public class PayResult {
    private int code;
    private String msg;
    private String gameTradeNo;
    private String xgTradeNo;
    private String channelCode;
    private String channelMsg;

    /**
     * Leaves xgTradeNo, channelCode and channelMsg null, so an order that SYVERIO.pay stores from
     * such a result has a null trade number as its key.
     */
    public PayResult(int code, String msg, String gameTradeNo) {
        this.code = code;
        this.msg = msg;
        this.gameTradeNo = gameTradeNo;
    }

    public PayResult(int code, String msg, String gameTradeNo, String xgTradeNo, String channelCode, String channelMsg) {
        this(code, msg, gameTradeNo);
        this.xgTradeNo = xgTradeNo;
        this.channelCode = channelCode;
        this.channelMsg = channelMsg;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getGameTradeNo() {
        return gameTradeNo;
    }

    public String getXgTradeNo() {
        return xgTradeNo;
    }

    public String getChannelCode() {
        return channelCode;
    }

    public String getChannelMsg() {
        return channelMsg;
    }

    public void setChannelMsg(String channelMsg) {
        this.channelMsg = channelMsg;
    }
}
