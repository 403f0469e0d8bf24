/*
 * Defines what each channel adapter supplies: its id, lifecycle and account calls, payment, role
 * reporting, sharing, and a query for optional methods. Only onEnterGame and onActivityResult have
 * default bodies, and both do nothing.
 */
package com.syverio.client.inner;

import android.app.Activity;
import android.content.Intent;

import com.syverio.client.api.callback.PayCallBack;
import com.syverio.client.api.callback.ShareCallBack;
import com.syverio.client.api.callback.UserCallBack;
import com.syverio.client.api.entity.PayInfo;
import com.syverio.client.api.entity.RoleInfo;
import com.syverio.client.api.entity.ShareInfo;

/**
 * A channel plug-in: maps the XG calls onto one channel's SDK and reports user results through
 * mUserCallBack.
 */
public abstract class XGChannel {
    /**
     * Stays null until setUserCallBack is called, so a result reported before then has no
     * receiver.
     */
    protected UserCallBack mUserCallBack;

    public void setUserCallBack(UserCallBack userCallBack) {
        this.mUserCallBack = userCallBack;
    }

    public abstract String getChannelId();

    public abstract void onCreate(Activity activity);

    public abstract void login(Activity activity, String extData);

    public abstract void logout(Activity activity, String extData);

    public abstract void switchAccount(Activity activity, String extData);

    public abstract void pay(Activity activity, PayInfo payInfo, PayCallBack payCallBack);

    public void onEnterGame(RoleInfo roleInfo) {
    }

    public abstract void onRoleLevelup(RoleInfo roleInfo);

    /**
     * Unlike the other calls it returns a boolean, and each channel decides what that value means.
     */
    public abstract boolean share(Activity activity, ShareInfo shareInfo, ShareCallBack shareCallBack);

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    }

    /**
     * Lets callers test for an optional method by name before calling it.
     */
    public abstract boolean isMethodSupported(String methodName);
}
