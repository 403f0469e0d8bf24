/*
 * Receives init, login and logout results; SYVERIO sends a login success through LoginService
 * before the game hears of it.
 */
package com.syverio.client.api.callback;

public interface UserCallBack {
    void onInitSuccess(int code, String msg, String channelCode);

    void onInitFail(int code, String msg, String channelCode);

    void onLoginSuccess(int code, String authInfo);

    void onLoginFail(int code, String msg, String channelMsg);

    void onLogoutFinish(int code, String msg);
}
