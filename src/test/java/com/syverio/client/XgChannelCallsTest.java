/*
 * Exercises SYVERIO's channel features on top of XgBase. It covers the pre-registration reward and
 * analytics on role entry and level-up, sharing, social calls answered through the generic
 * callback, the customer support page, analytics events, and the rules callMethod uses to choose
 * what to invoke. Results are checked through the recorded Calls entries and through log lines
 * read from Robolectric's ShadowLog with logged. One test swaps SYVERIO's private channel for
 * ExtraChannel to show that callMethod needs both isMethodSupported and a method declared on the
 * channel's own class.
 */
package com.syverio.client;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.net.Uri;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.appsflyer.AFInAppEventType;
import com.syverio.client.api.callback.XGGenericCallBack;
import com.syverio.client.api.entity.RoleInfo;
import com.syverio.client.api.entity.ShareInfo;
import com.syverio.client.api.utils.XGInfo;
import com.syverio.client.impl.XGChannelImpl;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import testsupport.Flow;
import vng.com.gtsdk.core.model.SocialUserInfo;
import vng.com.gtsdk.gtfacebookkit.social.GTFacebookSocial;

public class XgChannelCallsTest extends XgBase {

    @Test
    public void levelOneEntryClaimsPreRegistrationRewardAndLevelUpIsSent() throws Exception {
        initAndLogin();
        // An owned purchase registered before entering the game at level 1 is what the reward
        // check is expected to find and consume.
        BillingClient.registerOwnedPurchase(new Purchase("{\"productId\":\"prereg.gift\",\"purchaseToken\":\"t1\",\"purchaseState\":1}", "c2ln"));
        xg().onEnterGame(role("1"));
        // Waits for the reward log line, then checks that its full text names the product and the
        // role id.
        Flow.until(() -> logged("XGSDK", "verifyRewared onFinishSuccess"));
        assertTrue(logged("XGSDK", "verifyRewared onFinishSuccess , msg = Reward prereg.gift delivered to role role-1"));
        // An empty owned list afterwards shows the purchase was consumed.
        assertTrue(BillingClient.newBuilder(activity).build().queryPurchases(BillingClient.SkuType.INAPP).getPurchasesList().isEmpty());
        // Entering at level 1 also sends a join_group analytics event.
        assertTrue(logged("GTSDK", "GTAnalytics event join_group: {"));
        xg().onRoleLevelup(role("2"));
        // Level-up sends the level-achieved event, and the logged parameters carry roleLevel=2.
        assertTrue(logged("GTSDK", "GTAnalytics event " + AFInAppEventType.LEVEL_ACHIEVED + ": {"));
        assertTrue(logged("GTSDK", "roleLevel=2"));
    }

    @Test
    public void sharePostsPictureOrLinkToFacebook() throws Exception {
        init();
        calls.clear();
        // A real 4x4 PNG is written to the cache dir so the picture path points at a decodable
        // image.
        File png = new File(activity.getCacheDir(), "shot.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ShareInfo picture = new ShareInfo();
        picture.setSharePicturePath(png.getPath());
        assertTrue(xg().share(activity, picture, calls));
        ShareInfo link = new ShareInfo();
        link.setShareLinkUrl("https://game.example/event");
        assertTrue(xg().share(activity, link, calls));
        // An empty ShareInfo still makes share return true; the failure is reported only through
        // shareFail.
        assertTrue(xg().share(activity, new ShareInfo(), calls));
        // Entries 0 to 2 follow call order because calls was cleared after init.
        assertArrayEquals(new Object[] {"shareSuccess", "share success."}, calls.list.get(0));
        assertArrayEquals(new Object[] {"shareSuccess", "share success."}, calls.list.get(1));
        assertArrayEquals(new Object[] {"shareFail", "share failed.no link to share"}, calls.list.get(2));
    }

    @Test
    public void socialCallsAnswerThroughTheGenericCallback() throws Exception {
        init();
        // callMethod answers success at once even when the call fails; the outcome comes through
        // the generic callback, here code 9999 with customInfo c0.
        assertEquals("success", xg().callMethod("getUserProfile", "", "c0"));
        assertArrayEquals(new Object[] {"generic", 9999, "c0", "getUserProfile failed.not signed in"}, calls.last("generic"));
        // Signs in a user with three friends, f1 to f3.
        GTFacebookSocial.signIn(user("me"), new SocialUserInfo[] {user("f1"), user("f2"), user("f3")});

        xg().callMethod("getUserProfile", "", "c1");
        assertEquals("c1", calls.last("generic")[2]);
        assertEquals("me", ((JSONObject) calls.last("generic")[3]).getString("userID"));
        assertEquals("me@x", ((JSONObject) calls.last("generic")[3]).getString("email"));
        // offset 1 and count 1 select only the second friend, f2, so the offset counts from zero.
        xg().callMethod("getFriends", "{\"offset\":1,\"count\":1}", "c2");
        assertEquals(200, calls.last("generic")[1]);
        assertEquals("[{\"userID\":\"f2\",\"name\":\"name-f2\",\"email\":\"f2@x\"}]", calls.last("generic")[3].toString());
        // The invitation reports the ids of all three friends.
        xg().callMethod("inviteFriends", "come", "c3");
        assertEquals(200, calls.last("generic")[1]);
        assertEquals("[\"f1\",\"f2\",\"f3\"]", calls.last("generic")[3].toString());
    }

    @Test
    public void customerSupportOpensTheSupportPageForTheRole() {
        initAndLogin();
        // Entering at level 3 sets the role whose fields fill the support page query.
        xg().onEnterGame(role("3"));
        // For this method, callMethod returns the method name instead of success.
        assertEquals("showCustomerSupport", xg().callMethod("showCustomerSupport", "", "cs"));
        assertArrayEquals(new Object[] {"generic", 200, "cs", "showCustomerSupport success"}, calls.last("generic"));
        // The page arrives as the data of the started activity's intent.
        Uri page = shadowOf(activity).getNextStartedActivity().getData();
        // The query is stripped before the base URL is compared, so parameter order does not
        // matter.
        assertEquals("http://127.0.0.1:18083/support", page.buildUpon().clearQuery().build().toString());
        assertEquals("Hero", page.getQueryParameter("roleName"));
        assertEquals("3", page.getQueryParameter("level"));
        // guild carries the role's uid and content carries the XG device id.
        assertEquals("role-uid", page.getQueryParameter("guild"));
        assertEquals("s1", page.getQueryParameter("serverId"));
        assertEquals(XGInfo.getXGDeviceId(), page.getQueryParameter("content"));
        assertEquals(uid, page.getQueryParameter("userID"));
    }

    @Test
    public void analyticsCallsSendTheirEvents() {
        init();
        // Each row holds the method name, the expected analytics event name and the expected
        // message on the generic callback.
        String[][] cases = {
            {"spendVirtualCurrency", AFInAppEventType.SPENT_CREDIT, "spend virtual currency success"},
            {"earnVirtualCurrency", "earn_virtual_currency", "earn virtual currency success"},
            {"tutorialBegin", "tutorial_begin", "earn virtual currency success"},
            {"tutorialComplete", AFInAppEventType.TUTORIAL_COMPLETION, "earn virtual currency success"},
        };
        for (String[] c : cases) {
            assertEquals("success", xg().callMethod(c[0], "{\"gold\":5}", c[0]));
            assertArrayEquals(new Object[] {"generic", 200, c[0], c[2]}, calls.last("generic"));
            // The JSON params are logged as a map, so {"gold":5} appears as {gold=5}.
            assertTrue(c[0], logged("GTSDK", "GTAnalytics event " + c[1] + ": {gold=5}"));
        }
        // customEvent takes its event name from eventType, which is left out of the logged
        // parameters, so only boss=dragon remains.
        assertEquals("success", xg().callMethod("customEvent", "{\"eventType\":\"boss_kill\",\"boss\":\"dragon\"}", "ce"));
        assertArrayEquals(new Object[] {"generic", 200, "ce", "UploadData success"}, calls.last("generic"));
        assertTrue(logged("GTSDK", "GTAnalytics event boss_kill: {boss=dragon}"));
    }

    @Test
    public void callMethodRunsOnlyMethodsTheChannelSupportsAndDeclares() throws Exception {
        init();
        calls.clear();
        assertTrue(xg().isMethodSupported("getUserProfile"));
        // isMethodSupported ignores case, yet callMethod with the upper-case name returns null, so
        // a call needs the exact method name.
        assertTrue(xg().isMethodSupported("GETUSERPROFILE"));
        assertFalse(xg().isMethodSupported("pay"));
        assertNull(xg().callMethod("GETUSERPROFILE", "", "x"));
        // An unsupported method returns null and records no callback.
        assertNull(xg().callMethod("pay", "", "x"));

        // Replaces SYVERIO's private channel so that callMethod now dispatches to ExtraChannel.
        Field channel = xg().getClass().getDeclaredField("channel");
        channel.setAccessible(true);
        ExtraChannel extra = new ExtraChannel();
        channel.set(xg(), extra);
        assertNull(xg().callMethod("extra", "p", "x"));
        // getUserProfile is still supported through super but is not declared on ExtraChannel
        // itself, and the call returns null.
        assertNull(xg().callMethod("getUserProfile", "", "x"));
        extra.supported = true;
        assertEquals("extra:p", xg().callMethod("extra", "p", "x"));
        // Only extra's own callback was recorded; each call that returned null added nothing.
        assertEquals(1, calls.list.size());
    }

    /**
     * Channel for the dispatch test, in which extra counts as supported only once the flag is set.
     */
    public static class ExtraChannel extends XGChannelImpl {
        boolean supported;

        @Override
        public boolean isMethodSupported(String methodName) {
            return ("extra".equals(methodName) && supported) || super.isMethodSupported(methodName);
        }

        /**
         * Has the params, callback, customInfo shape that callMethod invokes; it reports on the
         * callback and returns a value the test compares.
         */
        public String extra(String params, XGGenericCallBack callBack, String customInfo) {
            callBack.onXGGenericCallBack(200, customInfo, params);
            return "extra:" + params;
        }
    }

    private RoleInfo role(String level) {
        RoleInfo role = new RoleInfo();
        role.setUid("role-uid");
        role.setRoleId("role-1");
        role.setRoleName("Hero");
        role.setRoleType("mage");
        role.setRoleLevel(level);
        role.setServerId("s1");
        role.setServerName("Server 1");
        return role;
    }

    /**
     * True when any log line for the tag contains the text as a substring.
     */
    static boolean logged(String tag, String text) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            if (item.msg.contains(text)) {
                return true;
            }
        }
        return false;
    }
}
