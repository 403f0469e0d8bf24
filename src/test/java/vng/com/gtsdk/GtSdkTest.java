/*
 * Robolectric tests drive the SDK's public entry points and check what comes back through their
 * listeners. Auto-login runs three times. The first run creates a user and the second refreshes
 * its session. The third, after StandIns.reset(), must yield another user, and then logout clears
 * the current user. Customer support is judged by the browser Intent it starts, and by its error
 * once Utils' config is emptied. INIT is judged by its failure when the activity's assets hold no
 * config file.
 */
package vng.com.gtsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.net.Uri;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import standin.StandIns;
import testsupport.Flow;
import vng.com.gtsdk.core.customersupport.CustomerSupportListener;
import vng.com.gtsdk.core.helper.Utils;
import vng.com.gtsdk.core.login.adapter.LoginListener;
import vng.com.gtsdk.core.model.CustomerSupportInfo;
import vng.com.gtsdk.core.model.UserInfo;

public class GtSdkTest extends GtBase {

    /**
     * An activity whose getAssets gives the framework's own assets instead of the app's, so no
     * asset file the app ships, the config included, can be opened through it.
     */
    public static class NoConfigActivity extends Activity {
        @Override
        public AssetManager getAssets() {
            return Resources.getSystem().getAssets();
        }
    }

    /**
     * The AtomicReference holds whichever callback answered: the UserInfo, or the error's message
     * on failure, in which case the cast below throws ClassCastException and the test stops there.
     */
    private UserInfo login() {
        AtomicReference<Object> out = new AtomicReference<>();
        GTLoginManager.autoLogin(activity, new LoginListener() {
            @Override
            public void onSuccess(UserInfo userInfo) {
                out.set(userInfo);
            }

            @Override
            public void onFail(Error error) {
                out.set(error.getMessage());
            }
        });
        Flow.until(() -> out.get() != null);
        return (UserInfo) out.get();
    }

    @Test
    public void autoLoginCreatesAppleUserRefreshesItsSessionAndLogoutClearsIt() {
        UserInfo first = login();
        assertEquals(7, first.type);
        assertEquals(first.sessionId, GTSDK.currentUserInfo().sessionId);
        assertTrue(GTSDK.currentUserInfo().socialId.startsWith("apple."));

        // A second auto-login keeps the user but must get a new sessionId, and the SDK's current
        // user must carry that new session.
        UserInfo second = login();
        assertEquals(first.userId, second.userId);
        assertNotEquals(first.sessionId, second.sessionId);
        assertEquals(second.sessionId, GTSDK.currentUserInfo().sessionId);

        // After StandIns.reset() the test expects auto-login to end with a different userId, and
        // that user becomes the current one.
        StandIns.reset();
        UserInfo third = login();
        assertNotEquals(first.userId, third.userId);
        assertEquals(third.userId, GTSDK.currentUserInfo().userId);

        GTLoginManager.logout(activity);
        assertNull(GTSDK.currentUserInfo());
    }

    /**
     * Returns without waiting, so it sees an answer only if showCustomerSuppport calls its
     * listener before returning; otherwise it gives null.
     */
    private String support(CustomerSupportInfo info) {
        AtomicReference<String> out = new AtomicReference<>();
        GTSDK.showCustomerSuppport(activity, info, new CustomerSupportListener() {
            @Override
            public void onError(Error error) {
                out.set("error");
            }

            @Override
            public void onComplete() {
                out.set("complete");
            }
        });
        return out.get();
    }

    @Test
    public void customerSupportOpensThePageWithTheRoleOrFailsWithoutOne() throws Exception {
        CustomerSupportInfo info = new CustomerSupportInfo();
        // The ampersand checks that values are encoded in the query: getQueryParameter must give
        // back "Hero & Co" rather than a value cut at the '&'.
        info.setRoleName("Hero & Co");
        info.setLevel("12");
        info.setGuild("Owls");
        info.setServerId("s1");
        info.setContent("lost item");
        assertEquals("complete", support(info));
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        Uri page = opened.getData();
        assertTrue(page.toString().startsWith("http://127.0.0.1:18083/support?"));
        assertEquals("Hero & Co", page.getQueryParameter("roleName"));
        assertEquals("12", page.getQueryParameter("level"));
        assertEquals("Owls", page.getQueryParameter("guild"));
        assertEquals("s1", page.getQueryParameter("serverId"));
        assertEquals("lost item", page.getQueryParameter("content"));
        assertEquals("demogame", page.getQueryParameter("gameID"));

        // With Utils' static config replaced by an empty JSONObject, the same request must end in
        // onError.
        Flow.setStatic(Utils.class, "config", new JSONObject());
        assertEquals("error", support(info));
    }

    @Test
    public void initWithoutReadableConfigFails() {
        Activity bare = Robolectric.buildActivity(NoConfigActivity.class).setup().get();
        AtomicReference<String> out = new AtomicReference<>();
        GTSDK.INIT(bare, new ArrayList<>(), new GTSDK.GTSDKListener() {
            @Override
            public void onFail(int code, String msg) {
                out.set(code + ":" + msg);
            }

            @Override
            public void onComplete() {
                out.set("complete");
            }
        });
        // The actual value is the assertion message, so an unexpected answer is shown; if no
        // callback ran before INIT returned, out is null and this line throws
        // NullPointerException.
        assertTrue(out.get(), out.get().startsWith("-1:Cannot read gtsdk_config.json"));
    }
}
