/*
 * Shared base for the SYVERIO client tests. Each test gets a fresh activity and a fresh SYVERIO
 * with its services' static state cleared, plus one Calls object that records every callback the
 * game would receive. resetState runs before each test and closeOrderStore after it. Subclasses
 * then call init or initAndLogin before paying, sharing or calling channel methods. Helpers drive
 * the pay flow through the billing client and GTSDK's MainActivity, create orders directly, edit
 * XGInfo's loaded config and wait on dialogs, all by polling with Flow.until.
 */
package com.syverio.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteOpenHelper;
import android.view.View;

import com.android.billingclient.api.BillingClient;
import com.syverio.client.api.SYVERIO;
import com.syverio.client.api.callback.PayCallBack;
import com.syverio.client.api.callback.ShareCallBack;
import com.syverio.client.api.callback.UserCallBack;
import com.syverio.client.api.callback.XGGenericCallBack;
import com.syverio.client.api.entity.PayInfo;
import com.syverio.client.api.entity.PayResult;
import com.syverio.client.api.utils.XGInfo;
import com.syverio.client.core.activationcode.XGActivationCode;
import com.syverio.client.core.database.DataManager;
import com.syverio.client.core.entity.CreateOrderResponse;
import com.syverio.client.core.service.OrderService;
import com.syverio.client.core.service.SearchOrderService;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import testsupport.Flow;
import vng.com.gtsdk.GTSDK;
import vng.com.gtsdk.GtBase;
import vng.com.gtsdk.core.MainActivity;
import vng.com.gtsdk.core.model.SocialUserInfo;
import vng.com.gtsdk.gtfacebookkit.social.GTFacebookSocial;

/** The game's side: an activity, SYVERIO started on it, and every callback recorded in order. */
@RunWith(RobolectricTestRunner.class)
public abstract class XgBase {
    /**
     * Product id registered with the billing client and put into every PayInfo.
     */
    protected static final String PRODUCT = "gem.pack.1";
    /**
     * JUnit creates a new test instance for each test method, so each test starts with an empty
     * recorder.
     */
    protected final Calls calls = new Calls();
    protected Activity activity;
    /**
     * GT user id set by initAndLogin; payInfo copies it, so tests that skip login set it
     * themselves.
     */
    protected String uid;

    @Before
    public void resetState() throws Exception {
        Flow.servers();
        BillingClient.reset();
        GTFacebookSocial.signOut();
        // The singletons SYVERIO keeps in statics are cleared here, so no test sees an instance, a
        // database handle, an order flag or an auth token left by an earlier one.
        Flow.setStatic(SYVERIO.class, "instance", null);
        Flow.setStatic(OrderService.class, "lastTime", 0L);
        Flow.setStatic(OrderService.class, "isCreating", new AtomicBoolean(false));
        Flow.setStatic(SearchOrderService.class, "isStartSearchOrder", false);
        Flow.setStatic(DataManager.class, "dataManager", null);
        Flow.setStatic(XGActivationCode.class, "instance", null);
        GtBase.resetPaymentState();
        Flow.setStatic(XGInfo.class, "authToken", null);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** The order store is a process-long singleton; the tests drop it, so they close it too. */
    @After
    public void closeOrderStore() throws Exception {
        // The static field is read directly, so a test that never opened the store is skipped here
        // instead of going through DataManager.getInstance.
        Field dataManager = DataManager.class.getDeclaredField("dataManager");
        dataManager.setAccessible(true);
        if (dataManager.get(null) != null) {
            orderStore().close();
        }
    }

    protected SQLiteOpenHelper orderStore() throws Exception {
        Field helper = DataManager.class.getDeclaredField("helper");
        helper.setAccessible(true);
        // helper is private, so it is read by reflection from the DataManager singleton for this
        // activity; tests use it to close the store or to edit rows directly.
        return (SQLiteOpenHelper) helper.get(DataManager.getInstance(activity));
    }

    protected SYVERIO xg() {
        return SYVERIO.getInstance();
    }

    protected void init() {
        // The same recorder serves as the init callback and the generic callback, so both kinds
        // land in one ordered list.
        xg().init(activity, calls);
        xg().setXgGenericCallBack(calls);
    }

    /** init, then SYVERIO.login until the game hears of it; uid is the GT user's id. */
    protected void initAndLogin() {
        init();
        xg().login(activity, "");
        // Blocks until loginSuccess is recorded, then clears the list so a test sees only its own
        // callbacks.
        calls.await("loginSuccess");
        uid = GTSDK.currentUserInfo().userId;
        calls.clear();
    }

    /**
     * One unit at 99 for unit price, total and pay amount; uid is whatever the field holds at call
     * time.
     */
    protected PayInfo payInfo(String gameTradeNo) {
        PayInfo info = new PayInfo();
        info.setUid(uid);
        info.setProductId(PRODUCT);
        info.setProductName("Gems");
        info.setProductQuantity(1);
        info.setProductUnitPrice(99);
        info.setTotalAmount(99);
        info.setPayAmount(99);
        info.setRoleId("role-1");
        info.setServerId("s1");
        info.setGameTradeNo(gameTradeNo);
        return info;
    }

    /** SYVERIO.pay through GTSDK's MainActivity up to its closing alert; answers that alert's text after OK. */
    protected String payThroughGooglePlay(PayInfo info) {
        // The product must be known to the billing client before SYVERIO.pay asks for it.
        BillingClient.registerProduct(PRODUCT, "Gems", 990000, "USD");
        xg().pay(activity, info, calls);
        // Either SYVERIO starts the next activity or it reports payFail; asserting that the
        // failure message is null puts that message in the test report if pay failed before
        // reaching GTSDK.
        Flow.until(() -> shadowOf(activity).peekNextStartedActivity() != null || calls.last("payFail") != null);
        Object[] failed = calls.last("payFail");
        assertNull(failed == null ? null : ((PayResult) failed[1]).getMsg());
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // The started intent must target GTSDK's MainActivity, which is then built and set up by
        // hand because Robolectric only records started activities.
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        Robolectric.buildActivity(MainActivity.class, intent).setup();
        AlertDialog alert = awaitAlert();
        // The message is read before the OK click, which may dismiss the alert.
        String message = shadowOf(alert).getMessage().toString();
        click(alert.getButton(DialogInterface.BUTTON_POSITIVE));
        return message;
    }

    protected static void click(View view) {
        view.performClick();
        Flow.until(() -> true);
    }

    /** OrderService.createOrder alone (no GTSDK step); fails the test when the order is refused. */
    protected CreateOrderResponse createOrder(String gameTradeNo) {
        AtomicReference<CreateOrderResponse> created = new AtomicReference<>();
        // lastTime is zeroed before each direct order, so every order a test creates starts from
        // the value resetState leaves.
        Flow.setStatic(OrderService.class, "lastTime", 0L);
        // The success callback receives the order response, and a refusal arrives as payFail on
        // calls.
        OrderService.createOrder(activity, "demogame", payInfo(gameTradeNo), (info, order) -> created.set(order), calls);
        Flow.until(() -> created.get() != null || calls.last("payFail") != null);
        assertNotNull(created.get());
        return created.get();
    }

    protected static SocialUserInfo user(String id) {
        SocialUserInfo user = new SocialUserInfo();
        // Tests compare against these derived values; for example, user("me") gives name-me and
        // me@x.
        user.userID = id;
        user.name = "name-" + id;
        user.email = id + "@x";
        return user;
    }

    /** Sets a value of the loaded xg_config.json, where XGInfo.getValue reads it. */
    protected static void setXgConfig(String key, String value) throws Exception {
        // config is a private static JSONObject, so a put changes what XGInfo.getValue returns for
        // the rest of the process.
        Field config = XGInfo.class.getDeclaredField("config");
        config.setAccessible(true);
        ((JSONObject) config.get(null)).put(key, value);
    }

    protected static AlertDialog awaitAlert() {
        Flow.until(() -> {
            AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
            // ProgressDialog extends AlertDialog, so it is excluded; otherwise a progress spinner
            // shown during the flow would be taken for the closing alert.
            return d != null && d.isShowing() && !(d instanceof ProgressDialog);
        });
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Every callback the game gets, as {name, args...}. */
    protected static final class Calls implements UserCallBack, PayCallBack, ShareCallBack, XGGenericCallBack {
        /**
         * CopyOnWriteArrayList lets callbacks add entries from any thread while the test thread
         * iterates or polls the list.
         */
        final List<Object[]> list = new CopyOnWriteArrayList<>();

        void clear() {
            list.clear();
        }

        Object[] last(String name) {
            // Scans from the end so the newest call with that name wins, and returns null when
            // there is none.
            for (int i = list.size() - 1; i >= 0; i--) {
                if (list.get(i)[0].equals(name)) {
                    return list.get(i);
                }
            }
            return null;
        }

        Object[] await(String name) {
            // Polls with Flow.until until a call with that name appears, then returns the newest
            // one.
            Flow.until(() -> last(name) != null);
            return last(name);
        }

        private void add(Object... call) {
            list.add(call);
        }

        @Override public void onInitSuccess(int code, String msg, String ch) { add("initSuccess", code, msg, ch); }
        @Override public void onInitFail(int code, String msg, String ch) { add("initFail", code, msg, ch); }
        @Override public void onLoginSuccess(int code, String authInfo) { add("loginSuccess", code, authInfo); }
        @Override public void onLoginFail(int code, String msg, String ch) { add("loginFail", code, msg, ch); }
        @Override public void onLogoutFinish(int code, String msg) { add("logout", code, msg); }
        /**
         * Pay callbacks record only the PayResult, so index 1 of a pay entry is always the result.
         */
        @Override public void onPaySuccess(PayInfo info, PayResult r) { add("paySuccess", r); }
        @Override public void onPayFail(PayInfo info, PayResult r) { add("payFail", r); }
        @Override public void onPayCancel(PayInfo info, PayResult r) { add("payCancel", r); }
        @Override public void onPayOthers(PayInfo info, PayResult r) { add("payOthers", r); }
        @Override public void onShareSuccess(String msg) { add("shareSuccess", msg); }
        @Override public void onShareFail(String msg) { add("shareFail", msg); }
        @Override public void onXGGenericCallBack(int code, String customInfo, Object result) { add("generic", code, customInfo, result); }
    }
}
