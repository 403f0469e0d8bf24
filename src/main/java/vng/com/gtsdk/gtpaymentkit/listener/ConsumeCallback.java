/*
 * Callback pair that reports whether a consume finished or failed with a message.
 */
package vng.com.gtsdk.gtpaymentkit.listener;

public interface ConsumeCallback {
    void onConsumeSuccess();
    void onError(String error);
}
