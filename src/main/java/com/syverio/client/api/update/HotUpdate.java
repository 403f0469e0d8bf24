package com.syverio.client.api.update;

import android.content.Context;

import com.syverio.client.api.utils.XGInfo;

public class HotUpdate {
    /**
     * The configured channel version as it is; no cipher is applied.
     */
    public static String getAESChannelVersion(Context context) {
        // context is not used; the value is null until XGInfo.init has loaded the config.
        return XGInfo.getValue("channelVersion");
    }
}
