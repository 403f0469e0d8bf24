/*
 * Tests SYVERIO's init, login, logout and account switch against the StandIns auth server. Init
 * must report success, save the game config to the syverio shared preferences, and show the
 * privacy dialog when the stored agreement time is older than the server's. Login reports the GT
 * user's id. With openActivationCode set, login is held behind an activation dialog whose buttons,
 * error panel and toast are reached through view ids resolved by RUtil.
 */
package com.syverio.client;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.syverio.client.core.utils.RUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.StandIns;
import testsupport.Flow;
import vng.com.gtsdk.GTSDK;

public class XgInitLoginTest extends XgBase {

    private SharedPreferences prefs() {
        // Mode 0 is Context.MODE_PRIVATE.
        return activity.getSharedPreferences("syverio", 0);
    }

    @Test
    public void initSucceedsSavesGameConfigAndAsksForNewerPrivacyTerms() throws Exception {
        long updated = StandIns.xgAuth().getAgreementUpdateTime();
        // The stored agreement time is set 60000 ms, one minute, before the server's update time,
        // so init sees newer terms.
        prefs().edit().putLong("agreeXgPrivacyTime", updated - 60000).commit();
        init();
        assertArrayEquals(new Object[] {"initSuccess", 200, "Succes.", ""}, calls.last("initSuccess"));
        // The config may be written after initSuccess is recorded, so the test polls for it.
        Flow.until(() -> prefs().getString("syverio_config_key", null) != null);
        JSONObject config = new JSONObject(prefs().getString("syverio_config_key", null));
        assertEquals(String.valueOf(updated), config.getString("agreementUpdateTime"));
        assertEquals("demo-product", config.getString("productId"));
        AlertDialog privacy = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(privacy.isShowing());
        assertEquals("隐私政策更新", shadowOf(privacy).getTitle().toString());
        click(privacy.getButton(DialogInterface.BUTTON_POSITIVE));
        // Accepting stores an agreement time no earlier than the server's.
        assertTrue(prefs().getLong("agreeXgPrivacyTime", 0) >= updated);
    }

    @Test
    public void loginGivesGtUserAndActivationDialogGatesIt() throws Exception {
        init();
        xg().login(activity, "");
        Object[] login = calls.await("loginSuccess");
        assertEquals(200, login[1]);
        JSONObject auth = new JSONObject((String) login[2]);
        uid = auth.getString("uid");
        assertEquals(GTSDK.currentUserInfo().userId, uid);
        // The auth info is JSON carrying the GT user id as uid along with the channel id.
        assertEquals("vngjw1msm", auth.getString("channelId"));

        // Turning activation on in the loaded config makes the next login wait on the dialog.
        setXgConfig("openActivationCode", "true");
        calls.clear();
        xg().login(activity, "");
        Dialog dialog = awaitDialog(null);
        // No loginSuccess may arrive while the dialog is open.
        assertNull(calls.last("loginSuccess"));
        EditText input = view(dialog, "et_activation_input");

        click(view(dialog, "bt_active"));
        // An empty code gives only a toast.
        assertEquals("请先输入激活码", ShadowToast.getTextOfLatestToast());
        // The sleep and the following Flow.until give any delayed change time to show before the
        // check that the error panel stayed hidden.
        Thread.sleep(300);
        Flow.until(() -> true);
        assertEquals(View.GONE, view(dialog, "rl_error_tips").getVisibility());

        input.setText("NOT-THE-CODE");
        click(view(dialog, "bt_active"));
        Flow.until(() -> view(dialog, "rl_error_tips").getVisibility() == View.VISIBLE);
        assertEquals("激活码无效，请重新输入", ((TextView) view(dialog, "tv_error_msg")).getText().toString());
        // A wrong code swaps the input area for the error panel, and bt_back swaps them back.
        assertEquals(View.GONE, view(dialog, "rl_input").getVisibility());
        click(view(dialog, "bt_back"));
        assertEquals(View.VISIBLE, view(dialog, "rl_input").getVisibility());
        assertEquals(View.GONE, view(dialog, "rl_error_tips").getVisibility());

        // The code the auth server holds activates the user and releases the held login with the
        // same uid.
        input.setText(StandIns.xgAuth().getActivationCode());
        click(view(dialog, "bt_active"));
        assertEquals(uid, new JSONObject((String) calls.await("loginSuccess")[2]).getString("uid"));
        assertFalse(dialog.isShowing());
        assertTrue(StandIns.xgAuth().isActivated(uid));

        // After the server forgets the activation, the next login shows a new dialog, and exiting
        // it fails the login with code 1600.
        StandIns.xgAuth().reset();
        xg().login(activity, "");
        Dialog again = awaitDialog(dialog);
        click(view(again, "bt_exit"));
        assertArrayEquals(new Object[] {"loginFail", 1600, "Activated failed", ""}, calls.await("loginFail"));
        assertFalse(again.isShowing());
    }

    @Test
    public void logoutAndSwitchAccountFinishAndForgetTheUser() {
        initAndLogin();
        xg().logout(activity, "");
        assertArrayEquals(new Object[] {"logout", 200, "logout success."}, calls.last("logout"));
        assertNull(GTSDK.currentUserInfo());
        xg().login(activity, "");
        calls.await("loginSuccess");
        // A new login after logout yields a different GT user id.
        assertNotEquals(uid, GTSDK.currentUserInfo().userId);
        calls.clear();
        // switchAccount is expected to report logout and clear the user just as logout does.
        xg().switchAccount(activity, "");
        assertArrayEquals(new Object[] {"logout", 200, "logout success."}, calls.last("logout"));
        assertNull(GTSDK.currentUserInfo());
    }

    private static Dialog awaitDialog(Dialog previous) {
        // Waits for a showing dialog other than previous; passing null for previous accepts the
        // first one.
        Flow.until(() -> ShadowDialog.getLatestDialog() != previous && ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    private <T extends View> T view(Dialog dialog, String name) {
        // The id is looked up by resource name, and the result is cast to whatever view type the
        // caller assigns.
        return dialog.findViewById(RUtil.getId(activity, name));
    }
}
