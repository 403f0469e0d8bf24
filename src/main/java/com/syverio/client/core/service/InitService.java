/*
 * Fetches the game's SDK configuration from the auth server at start-up and acts on the reply.
 * initSyveRioConfig posts the product id to the config endpoint. On HTTP 200 the reply is parsed
 * on the UI thread, checkAgreementUpdate may show the privacy dialog again, and the data object is
 * saved to preferences. Any other status, and any parse failure, is only logged.
 */
package com.syverio.client.core.service;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.syverio.client.api.SYVERIO;
import com.syverio.client.api.utils.HttpUtils;
import com.syverio.client.api.utils.IHttpExecuteCallback;
import com.syverio.client.api.utils.StringUtil;
import com.syverio.client.api.utils.XGHelpUtils;
import com.syverio.client.api.utils.XGInfo;
import com.syverio.client.api.utils.XGLog;
import com.syverio.client.api.utils.XGSharePreferenceUtils;
import com.syverio.client.core.utils.HttpHelpUtils;

import java.util.LinkedList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONObject;

/**
 * 渠道用户SDK初始化
 * 
 */
public class InitService {
    private static final String GET_CONFIG_SUCCESS = "0";

    // 获取SDK的初始化参数
    private static final String GET_XG_CONFIG_URL = "/getGameConfig";

    /**
     * Re-shows the privacy dialog only to users who agreed before but not since the given update
     * time; users who never agreed, and an empty time, are left alone. A non-numeric time makes
     * Long.valueOf throw, which reaches the caller's catch.
     */
    private static void checkAgreementUpdate(final Activity activity, String agreementUpdateTime) {
        if (StringUtil.isEmpty(agreementUpdateTime))
            return;
        if (!XGHelpUtils.isHadBeenAgree(activity)) {
            return;
        } else {
            if (XGHelpUtils.isNotAgreeLatestXgPrivacy(activity, Long.valueOf(agreementUpdateTime))) {
                SYVERIO.getInstance().showPrivacyDialog(activity, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Stores the click time in milliseconds under agreeXgPrivacyTime.
                        XGSharePreferenceUtils.getInstance(activity).setLongValue(
                                "agreeXgPrivacyTime", System.currentTimeMillis());
                    }
                });
            }
        }
    }

    public static void initSyveRioConfig(final Activity activity) {
        XGLog.i("initSyveRioConfig start");
        List<NameValuePair> params = new LinkedList<NameValuePair>();
        XGHelpUtils.addParam(params, "productId", XGInfo.getXgProductId());
        String requestBody = HttpHelpUtils.sendPostBodyMessage(activity, params);
        XGLog.i("requestBody : " + requestBody);
        String url = XGInfo.getXGAuthUrl() + GET_XG_CONFIG_URL;
        HttpUtils.executeHttpPost(url, requestBody, true, new IHttpExecuteCallback() {

            @Override
            public void callback(final int code, final String responseData) {
                if (code == 200) {
                    // Parsing runs on the UI thread because checkAgreementUpdate may show a dialog
                    // from here.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            XGLog.i("getGameConfig responseData = " + responseData);
                            try {
                                JSONObject json = new JSONObject(responseData);
                                String code = json.getString("code");
                                // getJSONObject throws when data is missing, even for a failing
                                // code, so such replies end in the catch below rather than being
                                // skipped.
                                JSONObject data = json.getJSONObject("data");
                                if (GET_CONFIG_SUCCESS.equals(code)) {
                                    // A success reply without agreementUpdateTime throws here, so
                                    // the config is then not saved either.
                                    String agreementUpdateTime = data.getString("agreementUpdateTime");
                                    checkAgreementUpdate(activity, agreementUpdateTime);
                                    // Stores the raw data object as a string for later reads under
                                    // syverio_config_key.
                                    saveSdkConfig(activity, json.getString("data"));
                                }
                            } catch (Throwable throwable) {
                                XGLog.w("parseConfig error " + throwable);
                            }
                        }
                    });

                } else {
                    XGLog.i("initSyveRioConfig失败，客户端网络异常或服务端接口异常");
                }
            }
        });
    }

    private static void saveSdkConfig(Context context, String configJson) {
        XGSharePreferenceUtils.getInstance(context).setStringValue("syverio_config_key", configJson);
    }
}
