/*
 * Runs the activation-code check against a remote auth service and, when the server asks for a
 * code, opens the dialog that collects and verifies it. requestXGActivationCode posts uid,
 * authInfo, device id and channel version. A "0" code reports success, "4000" opens
 * XGActivationDialog on the UI thread, and any other code reports failure with a dialog-style
 * toast. The dialog then calls verifyXGActivationCode, and the dialog and the verify path both
 * finish the flow through the listener that the request call stored in a static field. HTTP
 * replies arrive in callbacks, so UI work is posted with runOnUiThread, which requires the context
 * to be an Activity.
 */
package com.syverio.client.core.activationcode;

import android.app.Activity;
import android.content.Context;

import com.syverio.client.api.update.HotUpdate;
import com.syverio.client.api.utils.HttpUtils;
import com.syverio.client.api.utils.IHttpExecuteCallback;
import com.syverio.client.api.utils.StringUtil;
import com.syverio.client.api.utils.XGHelpUtils;
import com.syverio.client.api.utils.XGInfo;
import com.syverio.client.api.utils.XGLog;
import com.syverio.client.core.dialog.XGActivationDialog;
import com.syverio.client.core.utils.HttpHelpUtils;
import com.syverio.client.core.utils.ToastUtil;
import com.syverio.client.core.utils.XGChannelCoreUtils;

import java.util.LinkedList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 激活码处理
 */

public class XGActivationCode {

    // 需要输入激活码错误码
    private static final String INPUT_ACTIVATION_CODE = "4000";

    /**
     * Both paths are appended to the auth base URL from XGInfo: request for the first check,
     * exchange for submitting a code.
     */
    private static final String REQUEST_XG_ACTIVATION_CODE_URL = "/activation/code/request";
    private static final String VERIFY_XG_ACTIVATION_CODE_URL = "/activation/code/exchange";

    /**
     * Created lazily; the second null check under the class lock stops two first callers from each
     * creating an object.
     */
    private static XGActivationCode instance;
    private static final String SUCCESS = "0";
    /**
     * Static so that XGActivationDialog, which receives only authInfo, can reach the pending
     * request's listener through getXgActivationCodeListener; each requestXGActivationCode call
     * replaces it.
     */
    private static XGActivationCodeListener xgActivationCodeListener;

    public static XGActivationCode getInstance() {
        if (instance == null) {
            synchronized (XGActivationCode.class) {
                if (instance == null) {
                    instance = new XGActivationCode();
                }
            }
        }
        return instance;
    }

    public static XGActivationCodeListener getXgActivationCodeListener() {
        return xgActivationCodeListener;
    }

    // 激活码输入
    private void inputActivationCode(final Context context, final String authInfo) {
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The dialog inflates views in its constructor, so it is built inside the runnable
                // on the UI thread rather than in the HTTP callback.
                new XGActivationDialog(context, authInfo).show();
            }
        });
    }

    /**
     * 获取激活码接口
     */
    public void requestXGActivationCode(final Context context, final String authInfo, final XGActivationCodeListener listener) {

        // Stored before any branch runs, so the dialog and the verify path can later finish this
        // same request.
        xgActivationCodeListener = listener;

        // 获取http请求参数
        List<NameValuePair> params = new LinkedList<>();
        // 渠道uid
        XGHelpUtils.addParam(params, "uid", XGChannelCoreUtils.getUidByAuthInfo(authInfo));
        // 渠道authInfo
        XGHelpUtils.addParam(params, "authInfo", authInfo);
        // 设备信息
        XGHelpUtils.addParam(params, "deviceId", XGInfo.getXGDeviceId());
        // 渠道版本号
        XGHelpUtils.addParam(params, "channelVersion", HotUpdate.getAESChannelVersion(context));
        // 获取http请求body
        final String body = HttpHelpUtils.sendPostBodyMessage(context, params);

        // With no auth URL configured, activation is treated as a success at once and no request
        // is sent, even though the body has already been built.
        if (StringUtil.isEmpty(XGInfo.getXGAuthUrl())) {
            listener.ActivatedSuccess();
            return;
        }

        XGLog.i("requestXGActivationCode , request body : " + body);

        // The callback receives the HTTP status and body; only status 200 is parsed, and any other
        // status is reported as a network error.
        HttpUtils.executeHttpPost(XGInfo.getXGAuthUrl() + REQUEST_XG_ACTIVATION_CODE_URL, body, true, new IHttpExecuteCallback() {
            @Override
            public void callback(int result, String response) {
                if (result == 200) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        // getString throws JSONException when "code" or "msg" is missing; the
                        // catch below then reports failure with the exception message.
                        String code = jsonObject.getString("code");
                        final String msg = jsonObject.getString("msg");

                        if (SUCCESS.equals(code)) {
                            listener.ActivatedSuccess();
                        } else if (INPUT_ACTIVATION_CODE.equals(code)) {
                            // For code 4000 nothing is reported yet; the outcome comes later from
                            // the dialog's buttons.
                            inputActivationCode(context, authInfo);
                        }
                        else {
                            // The server's message is used both for the failure callback and for
                            // the toast shown afterwards on the UI thread.
                            xgActivationCodeListener.ActivatedFail(msg);
                            ((Activity)context).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    ToastUtil.showToastDialog(context, msg);
                                }
                            });
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        listener.ActivatedFail(e.getMessage());
                    }
                } else {
                    ((Activity)context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtil.showToast(context, "网络异常，请检查网络");
                        }
                    });
                    listener.ActivatedFail("网络异常，请检查网络");
                }
            }
        });
    }


    /**
     * 校验激活码接口
     */
    public void verifyXGActivationCode(final Context context, String authInfo, String activationCode, final XGVerifyActivationCodeListener verifyActivationCodeListener) {

        // 获取http请求参数
        List<NameValuePair> params = new LinkedList<>();
        // 渠道uid
        XGHelpUtils.addParam(params, "uid", XGChannelCoreUtils.getUidByAuthInfo(authInfo));
        // 渠道authInfo
        XGHelpUtils.addParam(params, "authInfo", authInfo);
        // 激活码
        XGHelpUtils.addParam(params, "activationCode", activationCode);

        // 获取http请求body
        String body = HttpHelpUtils.sendPostBodyMessage(context, params);

        HttpUtils.executeHttpPost(XGInfo.getXGAuthUrl() + VERIFY_XG_ACTIVATION_CODE_URL, body, true, new IHttpExecuteCallback() {
            @Override
            public void callback(int result, String response) {
                if (result == 200) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        String code = jsonObject.getString("code");
                        String msg = jsonObject.getString("msg");

                        if (SUCCESS.equals(code)) {
                            verifyActivationCodeListener.verifyActivationCodeSuccess();
                        } else {
                            verifyActivationCodeListener.verifyActivationCodeFail(msg);
                        }
                    } catch (JSONException e) {
                        verifyActivationCodeListener.verifyActivationCodeFail(e.getMessage());
                    }
                } else {
                    ((Activity)context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtil.showToast(context, "网络异常，请检查网络");
                        }
                    });
                    // A network error on verify does not go back to the dialog; it fails the whole
                    // pending activation through the static listener, so requestXGActivationCode
                    // must have run first.
                    XGActivationCode.getXgActivationCodeListener().ActivatedFail("网络异常，请检查网络");
                }
            }
        });
    }

}
