/*
 * Holds role details in public fields that are also set through setters. The setters assign values
 * as given, without checks, so null or empty values pass through unchanged.
 */
package vng.com.gtsdk.core.model;

/**
 * The role details the customer support page is opened with.
 */
public class CustomerSupportInfo {
    public String roleName;
    public String level;
    public String guild;
    /**
     * Kept as a String, like level, so it is passed on as text.
     */
    public String serverId;
    public String content;

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public void setGuild(String guild) {
        this.guild = guild;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
