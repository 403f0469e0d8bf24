package vng.com.gtsdk.gtpaymentkit.listener;

/**
 * Outcome of a payment started with GTPaymentManager.pay.
 */
public interface PaymentListener {
    void onSuccess();
    void onProcessing();
    void onFail(String message);
    void onCancel();
}
