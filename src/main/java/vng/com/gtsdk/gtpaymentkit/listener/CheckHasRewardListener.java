package vng.com.gtsdk.gtpaymentkit.listener;

/**
 * Tells whether the store holds a reward purchase, or the error of the query.
 */
public interface CheckHasRewardListener {
    /**
     * true when a reward purchase exists. The message describes a failed query.
     */
    void onSuccess(boolean isHasItemReward);
    void onError(String errorMsg);
}
