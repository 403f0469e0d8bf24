package vng.com.gtsdk;

import android.app.Activity;
import android.content.Intent;

import vng.com.gtsdk.core.MainActivity;
import vng.com.gtsdk.core.model.PaymentInfo;
import vng.com.gtsdk.core.model.RewardInfo;
import vng.com.gtsdk.gtpaymentkit.adapter.BasePaymentAdapter;
import vng.com.gtsdk.gtpaymentkit.listener.CheckHasRewardListener;
import vng.com.gtsdk.gtpaymentkit.listener.PaymentListener;
import vng.com.gtsdk.gtpaymentkit.listener.VerifyRewardListener;

/**
 * Payment entry of the SDK. One payment adapter serves every call; a payment runs inside
 * MainActivity, which starts the pending one when it is created.
 */
public class GTPaymentManager {
    private static final String PAYMENT_ADAPTER = "vng.com.gtsdk.gtpaymentkit.adapter.PaymentAdapter";
    private static BasePaymentAdapter adapter;
    private static PaymentInfo pendingInfo;
    private static PaymentListener pendingListener;

    public static void pay(Activity activity, PaymentInfo paymentInfo, PaymentListener listener) {
        // Must come before startActivity: startPendingPayment calls adapter.start directly and
        // relies on it being built.
        getAdapter();
        pendingInfo = paymentInfo;
        // A second pay before MainActivity starts replaces the first, whose listener is then never
        // called.
        pendingListener = listener;
        activity.startActivity(new Intent(activity, MainActivity.class));
    }

    /**
     * Hands the pending payment to the adapter once; a later call without a new pay does nothing.
     */
    public static void startPendingPayment() {
        if (pendingInfo != null) {
            PaymentInfo paymentInfo = pendingInfo;
            // Cleared before start, so a recreated MainActivity does not run the same payment
            // again.
            pendingInfo = null;
            adapter.start(paymentInfo, pendingListener);
        }
    }

    public static void checkItemReward(CheckHasRewardListener listener) {
        // Needs a built adapter; a null from getAdapter throws NullPointerException here.
        getAdapter().checkItemReward(listener);
    }

    public static void verifyRewared(RewardInfo rewardInfo, VerifyRewardListener listener) {
        getAdapter().verifyRewared(rewardInfo, listener);
    }

    /**
     * Made on first use; null when the adapter cannot be built (e.g. no clientKey configured).
     */
    public static BasePaymentAdapter getAdapter() {
        // A failed create is tried again on the next call, since null is not kept.
        if (adapter == null) {
            adapter = BasePaymentAdapter.create(PAYMENT_ADAPTER);
        }
        return adapter;
    }
}
