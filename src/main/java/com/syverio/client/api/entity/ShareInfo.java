/*
 * Carries a share request's two inputs, a picture path and a link URL, as plain unchecked strings
 * for XGChannel.share.
 */
package com.syverio.client.api.entity;

/**
 * 分享信息
 */
public class ShareInfo {
    private String sharePicturePath;
    private String shareLinkUrl;

    public String getSharePicturePath() {
        return sharePicturePath;
    }

    public void setSharePicturePath(String sharePicturePath) {
        this.sharePicturePath = sharePicturePath;
    }

    public String getShareLinkUrl() {
        return shareLinkUrl;
    }

    public void setShareLinkUrl(String shareLinkUrl) {
        this.shareLinkUrl = shareLinkUrl;
    }
}
