// Stand-in for the Facebook kit: no Facebook service is reachable here. It answers from the
// profile and friends its caller registered with signIn, and a share succeeds for a picture or a
// non-empty link.
package vng.com.gtsdk.gtfacebookkit.social;

import android.app.Activity;
import android.graphics.Bitmap;
import android.text.TextUtils;

import java.util.Arrays;

import vng.com.gtsdk.core.model.SocialUserInfo;
import vng.com.gtsdk.core.social.SocialListener;
import vng.com.gtsdk.core.social.SocialModule;

public class GTFacebookSocial extends SocialModule {
    private static final String NOT_SIGNED_IN = "not signed in";
    private static SocialUserInfo profile;
    private static SocialUserInfo[] friends;

    public static void signIn(SocialUserInfo profile, SocialUserInfo[] friends) {
        GTFacebookSocial.profile = profile;
        GTFacebookSocial.friends = friends;
    }

    public static void signOut() {
        profile = null;
        friends = null;
    }

    public static void sharePhoto(Activity activity, Bitmap photo, String caption, SocialListener<Object> listener) {
        if (photo == null) {
            listener.onFail("no picture to share");
        } else {
            listener.onSuccess(photo);
        }
    }

    public static void customShareLink(Activity activity, String link, SocialListener<Object> listener) {
        if (TextUtils.isEmpty(link)) {
            listener.onFail("no link to share");
        } else {
            listener.onSuccess(link);
        }
    }

    /**
     * The registered friends from offset, at most count of them.
     */
    public static void getFriends(Activity activity, int offset, int count, SocialListener<SocialUserInfo[]> listener) {
        if (profile == null) {
            listener.onFail(NOT_SIGNED_IN);
            return;
        }
        int from = Math.min(offset, friends.length);
        listener.onSuccess(Arrays.copyOfRange(friends, from, Math.min(from + count, friends.length)));
    }

    /**
     * Invites every registered friend and answers their ids.
     */
    public static void inviteFriends(Activity activity, String message, SocialModule.SocialFriendType type, SocialListener<String[]> listener) {
        if (profile == null) {
            listener.onFail(NOT_SIGNED_IN);
            return;
        }
        String[] ids = new String[friends.length];
        for (int i = 0; i < friends.length; i++) {
            ids[i] = friends[i].userID;
        }
        listener.onSuccess(ids);
    }

    public static void getProfile(Activity activity, SocialListener<SocialUserInfo> listener) {
        if (profile == null) {
            listener.onFail(NOT_SIGNED_IN);
        } else {
            listener.onSuccess(profile);
        }
    }
}
