package vng.com.gtsdk.core.login.adapter;

import vng.com.gtsdk.core.model.UserInfo;

/**
 * A login channel: create signs a new user in, updateSession refreshes a saved one. Both keep the
 * listener for the subclass's callbacks.
 */
public abstract class LoginAdapter {
    protected LoginListener listener;

    public void create(LoginListener listener) {
        // A later call replaces the listener, so only the latest caller receives callbacks.
        this.listener = listener;
    }

    public void updateSession(UserInfo userInfo, LoginListener listener) {
        this.listener = listener;
    }
}
