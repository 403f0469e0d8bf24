/*
 * Receives a result code, the caller's customInfo and an untyped result.
 */
package com.syverio.client.api.callback;

public interface XGGenericCallBack {
    void onXGGenericCallBack(int code, String customInfo, Object result);
}
