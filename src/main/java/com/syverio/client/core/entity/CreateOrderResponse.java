/*
 * Holds the server's reply to a create-order request: a result code, a message and a data object.
 * The order parser fills it through the setters, and callers read it through the getters.
 */
package com.syverio.client.core.entity;

/**
 * XG SDK Server响应CreateOrder请求的结果
 *
 */
public class CreateOrderResponse {
    /**
     * 响应类型：OK
     */
    public static final String CODE_SUCCESS = "0";

    /**
     * 响应代码
     */
    private String               code;

    /**
     * 响应的数据，data为null的定义为响应异常
     */
    private CreateOrderResponseData data;

    /**
     * 响应消息
     */
    private String               msg;

    /**
     * 获取响应代码
     */
    public String getCode() {
        return code;
    }

    /**
     * 获取响应的数据
     */
    public CreateOrderResponseData getData() {
        return data;
    }

    /**
     * 获取响应消息
     */
    public String getMsg() {
        return msg;
    }

    /**
     * 获取交易ID
     */
    public String getTradeNo() {
        // Returns null instead of throwing when data is absent, so callers can ask for the trade
        // number before checking the response.
        if (data != null) {
            return data.getTradeNo();
        }
        return null;
    }

    /**
     * 设置响应代码
     */
    public void setCode(String code) {
        this.code = code;
    }

    /**
     * 设置响应数据
     */
    public void setData(CreateOrderResponseData data) {
        this.data = data;
    }

    /**
     * 设置响应消息
     */
    public void setMsg(String msg) {
        this.msg = msg;
    }
}
