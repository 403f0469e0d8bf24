package vng.com.gtsdk.gtpaymentkit.listener;

import java.util.List;

import vng.com.gtsdk.core.model.SkuDetails;

/**
 * Receives the product details found in the store, an empty list when none.
 */
public interface ProductListListener {
    /**
     * Test for no products with isEmpty.
     */
    void onFinished(List<SkuDetails> products);
}
