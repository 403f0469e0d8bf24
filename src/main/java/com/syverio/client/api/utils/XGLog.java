/*
 * Wraps android.util.Log and tags every message "XGSDK", so all of the SDK's output can be
 * filtered by that one tag.
 */
package com.syverio.client.api.utils;

import android.util.Log;

public class XGLog {
    private static final String TAG = "XGSDK";

    public static void d(String msg) {
        Log.d(TAG, msg);
    }

    public static void i(String msg) {
        Log.i(TAG, msg);
    }

    public static void w(String msg) {
        Log.w(TAG, msg);
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
    }

    public static void e(String msg, Throwable throwable) {
        Log.e(TAG, msg, throwable);
    }
}
