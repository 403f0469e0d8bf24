/*
 * Defines the shared lifecycle of a payment adapter. create builds a subclass from its class name.
 * start records the payment and listener, shows the hub and sets isProcessing. Each of the four
 * terminal callbacks clears isProcessing, notifies the listener and then calls GTSDK.shared.close.
 * Subclasses run a purchase between start and one of those callbacks, and also answer reward
 * checks and reward verification.
 */
package vng.com.gtsdk.gtpaymentkit.adapter;

import android.content.Intent;

import java.lang.reflect.Constructor;

import vng.com.gtsdk.GTSDK;
import vng.com.gtsdk.core.MainActivity;
import vng.com.gtsdk.core.model.PaymentInfo;
import vng.com.gtsdk.core.model.RewardInfo;
import vng.com.gtsdk.gtpaymentkit.listener.CheckHasRewardListener;
import vng.com.gtsdk.gtpaymentkit.listener.PaymentListener;
import vng.com.gtsdk.gtpaymentkit.listener.VerifyRewardListener;

public abstract class BasePaymentAdapter {
    protected static final int POPUP_SHOW = 1;
    protected static final int ZALO_FORM_SHOW = 2;
    protected static final int ORDER_SUCCESS = 3;
    /**
     * Static, so one wallet root is shared by every adapter instance; calling setWalletUrl on any
     * instance changes it for all of them.
     */
    private static String WALLET_URL = null;
    protected PaymentInfo  paymentInfo;
    protected PaymentListener listener;
    public Boolean isProcessing = false;

    public void setWalletUrl(String url) {
        WALLET_URL = url;
    }

    public static final String getWalletRoot() {
        // Built from the game ID only when no URL has been set, so a value set earlier through
        // setWalletUrl takes precedence.
        if (WALLET_URL == null) {
            WALLET_URL = "https://wallet." + GTSDK.shared.gameInfo.gameID + ".games.example";
        }
        return WALLET_URL;
    }

    public static BasePaymentAdapter create(String adapter) {
        // Needs a public no-argument constructor. Any failure returns null instead of propagating:
        // a missing class, a class that is not a BasePaymentAdapter (ClassCastException), or a
        // constructor that throws (wrapped by newInstance).
        try {
            Class<?> clazz = Class.forName(adapter);
            Constructor<?> ctor = clazz.getConstructor();
            ctor.setAccessible(true);

            return (BasePaymentAdapter) ctor.newInstance();
        } catch (Exception ex) {
            return null;
        }
    }

    public void start(PaymentInfo paymentInfo, PaymentListener listener) {
        MainActivity.currentActivity.showHub();
        isProcessing = true;
        this.paymentInfo = paymentInfo;
        this.listener = listener;
    }

    protected void onSuccess() {
        isProcessing = false;
        listener.onSuccess();
        GTSDK.shared.close();
    }

    protected void onProcessing() {
        isProcessing = false;
        listener.onProcessing();
        GTSDK.shared.close();
    }

    protected void onFail(String message) {
        isProcessing = false;
        listener.onFail(message);
        GTSDK.shared.close();
    }

    protected void onCancel() {
        isProcessing = false;
        listener.onCancel();
        GTSDK.shared.close();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {}

    public abstract void checkItemReward(CheckHasRewardListener listener);

    public abstract void verifyRewared(RewardInfo rewardInfo, VerifyRewardListener listener);
}
