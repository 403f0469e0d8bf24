/*
 * Fetches store details for a list of in-app product IDs and hands them to a ProductListListener
 * as core SkuDetails objects. Each call builds its own BillingClient, connects, runs
 * querySkuDetailsAsync and converts every result through its original JSON. The listener receives
 * an empty list on a non-OK response, a null list or a service disconnect.
 */
package vng.com.gtsdk.gtpaymentkit.adapter;

import android.app.Activity;
import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

import vng.com.gtsdk.core.helper.Utils;
import vng.com.gtsdk.gtpaymentkit.listener.ProductListListener;

public class ProductListAdapter extends BaseProductListAdapter implements PurchasesUpdatedListener {

    @Override
    public void getProductList(Activity activity, final List<String> items, final ProductListListener listener) {
        // Built from Utils.getActivity() with pending purchases enabled and this adapter
        // registered as the purchase listener.
        final BillingClient billingClient = BillingClient.newBuilder(Utils.getActivity())
                .enablePendingPurchases()
                .setListener(this)
                .build();

        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                // Only the INAPP product type is queried for the given IDs.
                SkuDetailsParams params = SkuDetailsParams.newBuilder()
                        .setSkusList(items)
                        .setType(BillingClient.SkuType.INAPP)
                        .build();
                billingClient.querySkuDetailsAsync(params, new SkuDetailsResponseListener() {
                    @Override
                    public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> list) {
                        List<vng.com.gtsdk.core.model.SkuDetails> products = new ArrayList<>();
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && list != null) {
                            for (int i = 0; i < list.size(); i++) {
                                vng.com.gtsdk.core.model.SkuDetails product = null;
                                try {
                                    // A result the core model cannot parse is still added, as
                                    // null, so the output keeps one entry per returned detail in
                                    // the same order.
                                    product = new vng.com.gtsdk.core.model.SkuDetails(list.get(i).getOriginalJson());
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                products.add(product);
                            }
                        }
                        listener.onFinished(products);
                    }
                });
            }

            @Override
            public void onBillingServiceDisconnected() {
                Log.d("TAG", "Problem setup billing services: Disconnect");
                // A disconnect reports an empty list, the same outcome as a failed query.
                listener.onFinished(new ArrayList<vng.com.gtsdk.core.model.SkuDetails>());
            }
        });
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        // Not use
    }
}
