package vng.com.gtsdk.gtpaymentkit.listener;

import com.android.billingclient.api.Purchase;

/**
 * Result of looking up the reward purchase; the purchase is null when there is none.
 */
public interface QueryRewardItemListener {
    /**
     * Check purchase for null before using it.
     */
    void onQuerySuccess(Purchase purchase);
    void onQueryFail(Error error);
}
