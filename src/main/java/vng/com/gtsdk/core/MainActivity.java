/*
 * Runs the pending payment when the screen is created and forwards activity results to the payment
 * adapter. It also owns an optional progress dialog, which showHub opens and hideHub removes.
 */
package vng.com.gtsdk.core;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;

import vng.com.gtsdk.GTPaymentManager;

/**
 * The SDK's own screen: a payment runs in it, from onCreate until GTSDK.close() finishes it.
 * currentActivity is the one alive, null when none is.
 */
public class MainActivity extends Activity {
    public static MainActivity currentActivity;
    private ProgressDialog hub;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before the payment starts, so GTSDK.hideHud and close can reach this screen as soon
        // as the payment runs.
        currentActivity = this;
        GTPaymentManager.startPendingPayment();
    }

    public void showHub() {
        // Dismisses any earlier dialog first, so at most one is open at a time.
        hideHub();
        hub = ProgressDialog.show(this, null, null);
    }

    public void hideHub() {
        if (hub != null) {
            hub.dismiss();
            hub = null;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        GTPaymentManager.getAdapter().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        // The dialog is dismissed before the activity is destroyed, so its window does not outlive
        // the activity.
        hideHub();
        // Cleared only if no newer MainActivity has replaced it since.
        if (currentActivity == this) {
            currentActivity = null;
        }
        super.onDestroy();
    }
}
