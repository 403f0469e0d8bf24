package vng.com.gtsdk;

import android.app.Activity;

import vng.com.gtsdk.core.login.adapter.LoginAdapter;
import vng.com.gtsdk.core.login.adapter.LoginListener;
import vng.com.gtsdk.core.model.UserInfo;
import vng.com.gtsdk.login.adapter.AppleLoginAdapter;

public class GTLoginManager {

    /**
     * Refreshes the saved user's session, or signs a new user in when none is saved. Apple
     * (type 7) is the one login type the SDK carries.
     */
    public static void autoLogin(Activity activity, LoginListener listener) {
        // A new adapter on each call, so no session state is kept here between calls.
        LoginAdapter adapter = new AppleLoginAdapter();
        UserInfo userInfo = UserInfo.currentUser();
        if (userInfo != null) {
            adapter.updateSession(userInfo, listener);
        } else {
            adapter.create(listener);
        }
    }

    public static void logout(Activity activity) {
        UserInfo userInfo = UserInfo.currentUser();
        if (userInfo != null) {
            // Does nothing when no user is saved, so logout may be called twice.
            userInfo.logout();
        }
    }
}
