/*
 * Reports a purchase outcome as one of three cases: the Purchase, a cancel, or an Error.
 */
package vng.com.gtsdk.gtpaymentkit.listener;

import com.android.billingclient.api.Purchase;

public interface ProcessGoogleCallack {
        void onSuccess(Purchase purchase);
        void onCancel();
        void onFail(Error e);
}
