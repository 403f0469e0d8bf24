/*
 * Base for the SDK dialogs. A subclass calls setDialogView with a layout id, which inflates the
 * layout into a titleless, non-cancelable Dialog and then calls the overridable setWidthHeight.
 * show and close act only when the visible state would change, so repeated calls do nothing extra.
 * mDialog stays null until setDialogView runs.
 */
package com.syverio.client.core.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

public class BaseDialog {
    public Context context;
    public Dialog mDialog;
    public View contentView;

    protected void setDialogView(Context context, int layoutId) {
        this.context = context;
        contentView = LayoutInflater.from(context).inflate(layoutId, null);
        mDialog = new Dialog(context);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.setContentView(contentView);
        // The back button and outside taps cannot dismiss it; only a call to close can.
        mDialog.setCancelable(false);
        setWidthHeight(context);
    }

    protected void setWidthHeight(Context context) {
        Window dialogWindow = mDialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        int ori = context.getResources().getConfiguration().orientation;
        // 根据横竖屏设置宽度
        if (ori == Configuration.ORIENTATION_LANDSCAPE) {
            // Landscape gets a fixed 480dp width and portrait wraps its content; any other
            // orientation keeps the window's current width.
            lp.width = dp2px(context, 480);
        } else if (ori == Configuration.ORIENTATION_PORTRAIT) {
            lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        }
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
    }

    protected int dp2px(Context context,float dp)
    {
        float density = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds to nearest: 15dp at density 1.5 gives 22.5 + 0.5 =
        // 23.
        return (int)(0.5F + density * dp);
    }

    public void close() {
        if (mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }

    public void show() {
        if (!mDialog.isShowing()) {
            mDialog.show();
        }
    }
}
