/*
 * Reports a share's outcome as a success or failure message.
 */
package com.syverio.client.api.callback;

public interface ShareCallBack {
    void onShareSuccess(String msg);

    void onShareFail(String msg);
}
