/*
 * Reports verify success, or a failure carrying the receipt and a message so the caller can queue
 * it again.
 */
package vng.com.gtsdk.gtpaymentkit.listener;

import vng.com.gtsdk.gtpaymentkit.model.ReceiptVerifyInfo;

public interface VerifyCallback {
        void onVerifySuccess();
        void onVerifyFail(ReceiptVerifyInfo receiptVerifyInfo, String errorMsg);
}
