/*
 * Forwards the game's calls to one XGChannel created by init and wraps the game's callbacks on the
 * way back. A login success first saves the auth token and goes through LoginService rather than
 * straight to the game. A successful or undecided payment is stored with SearchOrderService before
 * the game's callback runs. The generic callback is held here and passed to the channel only by
 * callMethod. Any call that uses channel before init throws NullPointerException, since channel is
 * still null.
 */
package com.syverio.client.api;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

import com.syverio.client.api.callback.PayCallBack;
import com.syverio.client.api.callback.ShareCallBack;
import com.syverio.client.api.callback.UserCallBack;
import com.syverio.client.api.callback.XGGenericCallBack;
import com.syverio.client.api.entity.PayInfo;
import com.syverio.client.api.entity.PayResult;
import com.syverio.client.api.entity.RoleInfo;
import com.syverio.client.api.entity.ShareInfo;
import com.syverio.client.api.utils.XGInfo;
import com.syverio.client.api.utils.XGLog;
import com.syverio.client.core.service.InitService;
import com.syverio.client.core.service.LoginService;
import com.syverio.client.core.service.SearchOrderService;
import com.syverio.client.core.utils.CommonUtils;
import com.syverio.client.impl.XGChannelImpl;
import com.syverio.client.inner.XGChannel;

import java.lang.reflect.Method;

/**
 * The game's entry to the XG SDK. init must come first; every other call goes to the channel it
 * creates.
 */
public class SYVERIO {
    private static SYVERIO instance;
    /**
     * Replaced on every init call, so a second init drops the first channel and its callbacks.
     */
    private XGChannel channel;
    private XGGenericCallBack xgGenericCallBack;

    public static SYVERIO getInstance() {
        // Created lazily; the second null check under the lock keeps two first callers from each
        // creating an instance.
        if (instance == null) {
            synchronized (SYVERIO.class) {
                if (instance == null) {
                    instance = new SYVERIO();
                }
            }
        }
        return instance;
    }

    /**
     * Must be called on the UI thread: order polling binds to its looper.
     */
    public void init(final Activity activity, final UserCallBack userCallBack) {
        // XGInfo is set up before the channel exists and before any callback can store a token in
        // it.
        XGInfo.init(activity);
        channel = new XGChannelImpl();
        // The wrapper is installed before channel.onCreate, so any result onCreate reports already
        // passes through it. Init results, login failures and logouts reach the game unchanged.
        channel.setUserCallBack(new UserCallBack() {
            @Override
            public void onInitSuccess(int code, String msg, String channelCode) {
                userCallBack.onInitSuccess(code, msg, channelCode);
            }

            @Override
            public void onInitFail(int code, String msg, String channelCode) {
                userCallBack.onInitFail(code, msg, channelCode);
            }

            @Override
            public void onLoginSuccess(int code, String authInfo) {
                // Kept for the orders' tokenId; the game hears of it only after the activation
                // code gate.
                XGInfo.setAuthToken(authInfo);
                LoginService.onLoginSuccess(activity, userCallBack, code, authInfo);
            }

            @Override
            public void onLoginFail(int code, String msg, String channelMsg) {
                userCallBack.onLoginFail(code, msg, channelMsg);
            }

            @Override
            public void onLogoutFinish(int code, String msg) {
                userCallBack.onLogoutFinish(code, msg);
            }
        });
        channel.onCreate(activity);
        InitService.initSyveRioConfig(activity);
        SearchOrderService.startSearchOrder(activity);
    }

    public void login(Activity activity, String extData) {
        channel.login(activity, extData);
    }

    public void logout(Activity activity, String extData) {
        channel.logout(activity, extData);
    }

    public void switchAccount(Activity activity, String extData) {
        channel.switchAccount(activity, extData);
    }

    /**
     * A paid order, or one whose result is not yet known, is stored for order polling before the
     * game is told.
     */
    public void pay(final Activity activity, PayInfo payInfo, final PayCallBack payCallBack) {
        // Only the callback is wrapped, and payInfo goes to the channel as given. Storing happens
        // before the game's callback, so the order is already kept for polling even if the game's
        // code throws. Fail and cancel store nothing.
        channel.pay(activity, payInfo, new PayCallBack() {
            @Override
            public void onPaySuccess(PayInfo info, PayResult payResult) {
                // Keyed by the xgTradeNo from the channel's PayResult; a PayResult built with the
                // three-argument constructor has none.
                SearchOrderService.storeXgOrderPayInfo(activity, payResult.getXgTradeNo(), info);
                payCallBack.onPaySuccess(info, payResult);
            }

            @Override
            public void onPayFail(PayInfo info, PayResult payResult) {
                payCallBack.onPayFail(info, payResult);
            }

            @Override
            public void onPayCancel(PayInfo info, PayResult payResult) {
                payCallBack.onPayCancel(info, payResult);
            }

            @Override
            public void onPayOthers(PayInfo info, PayResult payResult) {
                SearchOrderService.storeXgOrderPayInfo(activity, payResult.getXgTradeNo(), info);
                payCallBack.onPayOthers(info, payResult);
            }
        });
    }

    public void onEnterGame(RoleInfo roleInfo) {
        channel.onEnterGame(roleInfo);
    }

    public void onRoleLevelup(RoleInfo roleInfo) {
        channel.onRoleLevelup(roleInfo);
    }

    public boolean share(Activity activity, ShareInfo shareInfo, ShareCallBack shareCallBack) {
        return channel.share(activity, shareInfo, shareCallBack);
    }

    public void setXgGenericCallBack(XGGenericCallBack xgGenericCallBack) {
        this.xgGenericCallBack = xgGenericCallBack;
    }

    public XGGenericCallBack getXgGenericCallBack() {
        return xgGenericCallBack;
    }

    public boolean isMethodSupported(String methodName) {
        return channel.isMethodSupported(methodName);
    }

    /**
     * Calls the channel's methodName(String params, XGGenericCallBack, String customInfo) with the
     * generic callback, only when the channel supports it and declares it itself; returns its
     * result, or null when nothing was called or the call threw.
     */
    public String callMethod(String methodName, String params, String customInfo) {
        // Both checks must pass: the channel's own isMethodSupported answer, and
        // CommonUtils.supportMethodInSubClass for the exact (String, XGGenericCallBack, String)
        // signature. For spendGems this means a spendVirtualCurrency method with that signature on
        // the channel.
        if (channel.isMethodSupported(methodName)
                && CommonUtils.supportMethodInSubClass(channel, methodName, String.class, XGGenericCallBack.class, String.class)) {
            try {
                // getMethod sees only public methods, inherited ones included. A non-public method
                // throws NoSuchMethodException, which is logged, and null is returned.
                Method method = channel.getClass().getMethod(methodName, String.class, XGGenericCallBack.class, String.class);
                // If the method returns something other than a String, the cast throws inside the
                // try, so that is also logged and null is returned. xgGenericCallBack is null here
                // if the game never set one.
                return (String) method.invoke(channel, params, xgGenericCallBack, customInfo);
            } catch (Exception e) {
                XGLog.e("callMethod " + methodName + " failed", e);
            }
        }
        return null;
    }

    /**
     * Must be called on the UI thread. The dialog can only be left by agreeing.
     */
    public void showPrivacyDialog(Activity activity, final View.OnClickListener listener) {
        // Because it is not cancelable, back presses and outside taps do not close it. Only the
        // positive button does, and AlertDialog dismisses itself after that click.
        new AlertDialog.Builder(activity)
                .setTitle("隐私政策更新")
                .setMessage("我们更新了《隐私政策》。请您仔细阅读更新后的内容，同意后继续使用我们的服务。")
                .setCancelable(false)
                .setPositiveButton("同意", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // which is BUTTON_POSITIVE, so the listener receives the positive Button
                        // view, as a View.OnClickListener expects.
                        listener.onClick(((AlertDialog) dialog).getButton(which));
                    }
                })
                .show();
    }
}
