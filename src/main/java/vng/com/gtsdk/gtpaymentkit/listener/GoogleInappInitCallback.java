/*
 * Delivers the loaded SKU details on success, or an Error when initialization fails.
 */
package vng.com.gtsdk.gtpaymentkit.listener;

import com.android.billingclient.api.SkuDetails;

public interface GoogleInappInitCallback {
    void onInitSuccess(SkuDetails skuDetails);

    void onInitFail(Error e);
}
