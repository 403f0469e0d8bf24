/*
 * Plain holder for a social account's ID, name, email, birthday and avatar URL.
 */
package vng.com.gtsdk.core.model;

public class SocialUserInfo {
    public String userID;
    public String name;
    public String email;
    public String birthday;
    public String avatarImageURL;
}
