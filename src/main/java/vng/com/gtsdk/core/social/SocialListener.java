/*
 * Result callback for a social action: a typed result, a failure message, or cancellation.
 */
package vng.com.gtsdk.core.social;

public interface SocialListener<T> {
    void onSuccess(T result);

    void onFail(String message);

    void onCancel();
}
