package vng.com.gtsdk.core.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

/**
 * The SDK's alert: a message with one button that runs the action. Call it on the UI thread.
 */
public class GTDialog {

    public interface GTDialogAction {
        void handle();
    }

    public static void show(Activity activity, String title, String message, String ok, final GTDialogAction action) {
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // action must not be null. It runs on the click, not when the dialog is
                        // shown.
                        action.handle();
                    }
                })
                .show();
    }
}
