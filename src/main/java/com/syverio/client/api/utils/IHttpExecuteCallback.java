package com.syverio.client.api.utils;

/**
 * HttpUtils calls it on the thread that ran the request.
 */
public interface IHttpExecuteCallback {
    /**
     * httpCode is -1 when the request could not be made; response then holds the error message.
     */
    void callback(int httpCode, String response);
}
