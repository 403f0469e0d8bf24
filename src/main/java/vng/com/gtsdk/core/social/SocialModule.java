package vng.com.gtsdk.core.social;

/**
 * A social kit that GTSocialManager registers by name.
 */
public abstract class SocialModule {
    public enum SocialFriendType {
        /**
         * The only SocialFriendType constant.
         */
        APP_NON_USERS
    }
}
