package vng.com.gtsdk.gtpaymentkit.adapter;

import android.app.Activity;

import java.util.List;

import vng.com.gtsdk.gtpaymentkit.listener.ProductListListener;

/**
 * Base for adapters that list store products for the given ids.
 */
public abstract class BaseProductListAdapter {
    /**
     * items are product ids, and the details found go to listener.
     */
    public abstract void getProductList(Activity activity, List<String> items, ProductListListener listener);
}
