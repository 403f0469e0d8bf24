/*
 * Decides whether a channel login reaches the game at once or only after an activation-code check,
 * controlled by the openActivationCode config value.
 */
package com.syverio.client.core.service;

import android.app.Activity;

import com.syverio.client.api.callback.UserCallBack;
import com.syverio.client.api.utils.XGInfo;
import com.syverio.client.core.activationcode.XGActivationCode;
import com.syverio.client.core.activationcode.XGActivationCodeListener;

/**
 * 登录相关的显示
 * 
 */

public class LoginService {

    private static final String CONFIG_KEY_XG_ACTIVATION_CODE = "openActivationCode";

    public static final int ACTIVATED_FAILED                = 1600;

    public static final String MSG_ACTIVATED_FAILED         = "Activated failed";

    public static void onLoginSuccess(final Activity activity, final UserCallBack userCallBack, final int code, final String authInfo) {
        // Only the text true, in any letter case, turns the check on; any other value or an absent
        // key passes the login straight through.
        if ("true".equalsIgnoreCase(XGInfo.getValue(CONFIG_KEY_XG_ACTIVATION_CODE))) {
            XGActivationCode.getInstance().requestXGActivationCode(activity, authInfo, new XGActivationCodeListener() {

                @Override
                public void ActivatedFail(final String errorMsg) {
                    // Both listener results are posted to the UI thread; a failure is reported as
                    // ACTIVATED_FAILED with the listener's message as the extra detail.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            userCallBack.onLoginFail(ACTIVATED_FAILED, MSG_ACTIVATED_FAILED, errorMsg);
                        }
                    });

                }

                @Override
                public void ActivatedSuccess() {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            userCallBack.onLoginSuccess(code, authInfo);
                        }
                    });
                }
            });
        } else {
            // Without the check the callback runs on the caller's thread.
            userCallBack.onLoginSuccess(code, authInfo);
        }
    }
}
