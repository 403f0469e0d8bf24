/*
 * Callback for a customer support request: an Error, or completion.
 */
package vng.com.gtsdk.core.customersupport;

public interface CustomerSupportListener {
    void onError(Error error);

    void onComplete();
}
