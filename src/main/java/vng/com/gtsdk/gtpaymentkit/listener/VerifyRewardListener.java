package vng.com.gtsdk.gtpaymentkit.listener;

/**
 * Outcome of a reward delivery: done, failed but worth retrying, or failed for good.
 */
public interface VerifyRewardListener {
    void onFinishSuccess(String msg);
    void onFinishFailToRetry(String errorMsg);
    void onFinishFailNonRetry(String errorMsg);
}
