/*
 * Shows a message to the user either as a short toast or as a dialog with one confirm button.
 */
package com.syverio.client.core.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.widget.Toast;

/**
 * Both must be called on the UI thread.
 */
public class ToastUtil {
    public static void showToast(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    public static void showToastDialog(Context context, String msg) {
        // The null listener means the button only dismisses the dialog.
        new AlertDialog.Builder(context)
                .setMessage(msg)
                .setPositiveButton("确定", null)
                .show();
    }
}
