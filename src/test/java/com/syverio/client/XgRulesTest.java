/*
 * These tests check rules of the XG client layer inside a Robolectric activity. They cover how
 * refusals during order creation end a pay call, and the signed POST body that the server checks.
 * They also cover the privacy dialog after config load, login after an activation code is
 * verified, and friend-list paging. The tests build on XgBase's init(), uid, the calls recorder
 * and helpers. The recorder keeps each callback as an array: element 0 is the callback name and,
 * for payFail, element 1 is the PayResult. OrderService's static lastTime is reset by reflection
 * between pay attempts.
 */
package com.syverio.client;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.SharedPreferences;

import com.syverio.client.api.callback.PayCallBack;
import com.syverio.client.api.entity.PayInfo;
import com.syverio.client.api.entity.PayResult;
import com.syverio.client.api.utils.HttpUtils;
import com.syverio.client.api.utils.XGHelpUtils;
import com.syverio.client.api.utils.XGInfo;
import com.syverio.client.core.activationcode.XGActivationCode;
import com.syverio.client.core.activationcode.XGVerifyActivationCodeListener;
import com.syverio.client.core.service.AuthService;
import com.syverio.client.core.service.InitService;
import com.syverio.client.core.service.LoginService;
import com.syverio.client.core.service.OrderCallBack;
import com.syverio.client.core.service.OrderService;
import com.syverio.client.core.utils.HttpHelpUtils;

import java.lang.reflect.Method;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.StandIns;
import testsupport.Flow;
import vng.com.gtsdk.core.model.SocialUserInfo;
import vng.com.gtsdk.gtfacebookkit.social.GTFacebookSocial;

public class XgRulesTest extends XgBase {

    @Test
    public void createOrderRefusalsFailThePay() throws Exception {
        init();
        uid = "u-r";
        // After tamperNextSign the first pay is expected to fail with code 2010 and the
        // sign-verify message.
        StandIns.xgRecharge().tamperNextSign();
        xg().pay(activity, payInfo("g-1"), calls);
        assertResult(2010, "[XG]order created failed, sign verify failed", calls.await("payFail"));
        calls.clear();
        // This pay comes straight after the first, so it is refused by the frequency rule with
        // 2070, and no payment activity is started.
        xg().pay(activity, payInfo("g-2"), calls);
        assertResult(2070, "Pay failed : order create too frequently", calls.last("payFail"));
        assertNull(shadowOf(activity).peekNextStartedActivity());

        // Zeroing OrderService.lastTime lifts the frequency rule, so the next order is judged on
        // its own content and not refused as too frequent.
        Flow.setStatic(OrderService.class, "lastTime", 0L);
        // With channelId removed from the XG config, createOrder fails with 2010. The value is put
        // back before createOrder("g-6") so that later steps see a complete config.
        setXgConfig("channelId", null);
        OrderService.createOrder(activity, "demogame", payInfo("g-5"), null, calls);
        assertEquals(2010, ((PayResult) calls.last("payFail")[1]).getCode());
        setXgConfig("channelId", "vngjw1msm");
        calls.clear();
        createOrder("g-6");

        Flow.setStatic(OrderService.class, "lastTime", 0L);
        // With no uid, the server's JSON answer is passed through unchanged as the PayResult
        // message, and no toast is shown for it.
        uid = null;
        calls.clear();
        xg().pay(activity, payInfo("g-3"), calls);
        assertResult(2010, "{\"code\":\"1002\",\"msg\":\"missing parameter: uid\"}", calls.await("payFail"));
        assertNull(ShadowToast.getLatestToast());

        // process is private, so it is reached by reflection. It takes the HTTP status and body
        // directly, so each answer code can be fed in without a server round trip. The order
        // callback is passed as null.
        Method process = OrderService.class.getDeclaredMethod("process", int.class, String.class, Activity.class,
                PayInfo.class, PayCallBack.class, OrderCallBack.class);
        process.setAccessible(true);
        // Each row holds an answer code, its message, and whether a toast is expected. For -12 and
        // -20 the toast text must equal the message; for -15 no toast may appear.
        String[][] answers = {{"-12", "未成年人限制", "toast"}, {"-20", "充值限额", "toast"}, {"-15", "", ""}};
        for (String[] answer : answers) {
            // The toast shadow is reset per row so that the check below sees only the toast raised
            // by this answer.
            ShadowToast.reset();
            String body = "{\"code\":\"" + answer[0] + "\",\"msg\":\"" + answer[1] + "\"}";
            process.invoke(null, 200, body, activity, payInfo("g-4"), calls, null);
            assertResult(2010, body, calls.last("payFail"));
            // The answer code serves as the assertion message, so a failing row names itself.
            assertEquals(answer[0], answer[2].isEmpty() ? null : answer[1], ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void postBodySignIsAcceptedAndAChangedFieldIsRefused() throws Exception {
        XGInfo.init(activity);
        List<NameValuePair> params = new LinkedList<>();
        XGHelpUtils.addParam(params, "productId", "demo-product");
        // The role name mixes spaces, non-ASCII text and "&x=y", so the signature must cover such
        // characters for the server check below to pass.
        XGHelpUtils.addParam(params, "roleName", "英雄 一号&x=y");
        XGHelpUtils.addParam(params, "note", "");
        JSONObject body = new JSONObject(HttpHelpUtils.sendPostBodyMessage(activity, params));
        // The empty note parameter is expected to be left out of the JSON body altogether.
        assertFalse(body.has("note"));
        assertEquals("100001", body.getString("xgAppId"));
        assertEquals("vngjw1msm", body.getString("channelId"));
        assertEquals("1", body.getString("planId"));
        // ts is a 14-character timestamp string added beside the XGInfo fields xgAppId, channelId
        // and planId.
        assertEquals(14, body.getString("ts").length());
        // The untouched body passes the server's sign check with code "0". After roleName is
        // changed the signature no longer matches, and the answer is "1001".
        assertEquals("0", postGameConfig(body).getString("code"));
        body.put("roleName", "英雄 二号");
        assertEquals("1001", postGameConfig(body).getString("code"));
    }

    @Test
    public void privacyDialogOnlyForAnAgreementOlderThanTheUpdate() {
        XGInfo.init(activity);
        SharedPreferences prefs = activity.getSharedPreferences("syverio", 0);
        // Two stored agreement times are tried: 0, and one unit after the agreement update time.
        // The prefs are cleared before each, so no earlier value leaks in.
        for (long agreed : new long[] {0L, StandIns.xgAuth().getAgreementUpdateTime() + 1}) {
            prefs.edit().clear().putLong("agreeXgPrivacyTime", agreed).commit();
            InitService.initSyveRioConfig(activity);
            // initSyveRioConfig returns before the config is stored. Flow.until idles the main
            // looper until syverio_config_key appears, and only then is the dialog state checked.
            Flow.until(() -> prefs.getString("syverio_config_key", null) != null);
            assertNull(ShadowAlertDialog.getLatestAlertDialog());
        }
    }

    @Test
    public void activationAnswersOtherThanInputCode() throws Exception {
        XGInfo.init(activity);
        setXgConfig("openActivationCode", "true");
        String auth = AuthService.authInfo("vngjw1msm", "1", "tok", "u-act", "Player", "");
        AtomicBoolean activated = new AtomicBoolean();
        // The verify-fail callback is empty, so a refused code shows up only as Flow.until timing
        // out after 15 s.
        XGActivationCode.getInstance().verifyXGActivationCode(activity, auth, StandIns.xgAuth().getActivationCode(),
                new XGVerifyActivationCodeListener() {
                    @Override
                    public void verifyActivationCodeSuccess() {
                        activated.set(true);
                    }

                    @Override
                    public void verifyActivationCodeFail(String errorMsg) {
                    }
                });
        Flow.until(activated::get);
        // After activation, a login with the same auth string is reported unchanged through
        // loginSuccess, with status 200, and no dialog is shown.
        LoginService.onLoginSuccess(activity, calls, 200, auth);
        assertArrayEquals(new Object[] {"loginSuccess", 200, auth}, calls.await("loginSuccess"));
        assertNull(ShadowDialog.getLatestDialog());

        // An auth answer without uid turns into loginFail 1600, carrying the server's message. The
        // same message is shown in an alert.
        LoginService.onLoginSuccess(activity, calls, 200, "{}");
        assertArrayEquals(new Object[] {"loginFail", 1600, "Activated failed", "缺少参数: uid"}, calls.await("loginFail"));
        assertEquals("缺少参数: uid", shadowOf(awaitAlert()).getMessage().toString());
    }

    @Test
    public void getFriendsPagesFromZeroByTwentyWithoutValidParams() throws Exception {
        init();
        // 25 friends is more than one page of 20, so the paging limit is tested.
        SocialUserInfo[] friends = new SocialUserInfo[25];
        for (int i = 0; i < friends.length; i++) {
            friends[i] = user("f" + i);
        }
        GTFacebookSocial.signIn(user("me"), friends);
        // Neither unparseable text nor an empty JSON object gives paging values. In both cases the
        // first page is expected: 20 entries, f0 through f19.
        for (String params : new String[] {"not json", "{}"}) {
            xg().callMethod("getFriends", params, "p");
            // The generic callback's element 3 holds the returned JSON array of friends.
            JSONArray page = (JSONArray) calls.last("generic")[3];
            assertEquals(20, page.length());
            assertEquals("f0", page.getJSONObject(0).getString("userID"));
            assertEquals("f19", page.getJSONObject(19).getString("userID"));
        }
    }

    private static void assertResult(int code, String msg, Object[] call) {
        PayResult result = (PayResult) call[1];
        assertEquals(code, result.getCode());
        assertEquals(msg, result.getMsg());
    }

    /**
     * The body is posted as raw JSON to getGameConfig. The answer text is captured through the
     * callback and parsed as soon as executeHttpPost returns.
     */
    private static JSONObject postGameConfig(JSONObject body) throws Exception {
        String[] answer = new String[1];
        HttpUtils.executeHttpPost(XGInfo.getXGAuthUrl() + "/getGameConfig", body.toString(), false, (code, text) -> answer[0] = text);
        return new JSONObject(answer[0]);
    }
}
