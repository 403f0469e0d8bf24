package com.syverio.client.api.utils;

import android.content.Context;

import com.syverio.client.core.utils.SignUtils;

import java.util.List;

import org.apache.http.NameValuePair;

public class XGHelpUtils {
    /**
     * Holds the agreement time in ms; reads 0 when it was never stored.
     */
    private static final String KEY_AGREE_XG_PRIVACY_TIME = "agreeXgPrivacyTime";

    public static void addParam(List<NameValuePair> params, String key, String value) {
        // Delegates to SignUtils, so empty values are dropped and every request shares one signing
        // scheme.
        SignUtils.addParam(params, key, value);
    }

    public static String getSign(List<NameValuePair> params) {
        return SignUtils.getSign(params);
    }

    /**
     * True once the user has agreed to the privacy notice, i.e. an agreement time is stored.
     */
    public static boolean isHadBeenAgree(Context context) {
        return XGSharePreferenceUtils.getInstance(context).getLongValue(KEY_AGREE_XG_PRIVACY_TIME) > 0;
    }

    /**
     * True when the stored agreement time (ms) is older than the notice's update time (ms).
     */
    public static boolean isNotAgreeLatestXgPrivacy(Context context, long agreementUpdateTime) {
        // With nothing stored the time reads 0, so any positive update time counts as not agreed.
        return XGSharePreferenceUtils.getInstance(context).getLongValue(KEY_AGREE_XG_PRIVACY_TIME) < agreementUpdateTime;
    }
}
