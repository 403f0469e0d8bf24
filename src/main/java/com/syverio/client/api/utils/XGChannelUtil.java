package com.syverio.client.api.utils;

/**
 * This package carries one channel: the configured channelId and planId serve login and pay.
 */
public class XGChannelUtil {
    public static boolean isLoginChannel(String channelId) {
        // False when either id is null, including before XGInfo.init loads the config.
        return channelId != null && channelId.equals(getLoginChannelId());
    }

    public static String getLoginChannelId() {
        return XGInfo.getChannelId();
    }

    public static String getLoginPlanId() {
        return XGInfo.getXGPlanId();
    }

    /**
     * channelId is ignored; every channel gets the one configured planId.
     */
    public static String getPayPlanIdByChannelId(String channelId) {
        return XGInfo.getXGPlanId();
    }
}
