// Plain stand-in for Google Play Billing's BillingClient (com.android.billingclient.api), written
// from this program's calls only. It answers unpaid: the connection is OK; SKU details exist only
// for products registered with registerProduct; launchBillingFlow answers USER_CANCELED unless
// markNextPurchasePaid was called, then OK with one PURCHASED purchase (signature: Base64 of its
// JSON); queryPurchases and queryPurchaseHistoryAsync give only what registerOwnedPurchase added;
// consuming answers OK and drops that owned purchase. The registry is static, shared by tests and
// program; reset() empties it. Listeners are called at once, on the calling thread.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class BillingClient {
    private static final Map<String, SkuDetails> products = new LinkedHashMap<>();
    private static final List<Purchase> ownedPurchases = new ArrayList<>();
    private static boolean nextPurchasePaid;

    private final PurchasesUpdatedListener listener;

    public interface SkuType {
        String INAPP = "inapp";
    }

    public interface BillingResponseCode {
        int OK = 0;
        int USER_CANCELED = 1;
        int ITEM_ALREADY_OWNED = 7;
    }

    public static class Builder {
        private PurchasesUpdatedListener listener;

        public Builder enablePendingPurchases() {
            return this;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Builds without a listener or enablePendingPurchases. The real builder throws
         * IllegalArgumentException for either.
         */
        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    /**
     * The context is ignored here. The real client uses it to bind to the Play service.
     */
    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    /** Test hook: the store sells this in-app product; the display price is e.g. "0.99 USD". */
    public static void registerProduct(String sku, String title, long priceAmountMicros, String currency) {
        Map<String, Object> json = new LinkedHashMap<>();
        json.put("productId", sku);
        json.put("type", SkuType.INAPP);
        json.put("price", String.format(Locale.US, "%.2f %s", priceAmountMicros / 1000000.0, currency));
        json.put("price_amount_micros", priceAmountMicros);
        json.put("price_currency_code", currency);
        json.put("title", title);
        products.put(sku, new SkuDetails(new JSONObject(json)));
    }

    /** Test hook: the player owns this purchase (a reward purchase has no orderId). */
    public static void registerOwnedPurchase(Purchase purchase) {
        ownedPurchases.add(purchase);
    }

    /** Test hook: the next launchBillingFlow is paid. */
    public static void markNextPurchasePaid() {
        nextPurchasePaid = true;
    }

    public static void reset() {
        products.clear();
        ownedPurchases.clear();
        nextPurchasePaid = false;
    }

    public void startConnection(BillingClientStateListener listener) {
        // Answers OK at once on the calling thread. The real client answers only after binding to
        // the Play service, later.
        listener.onBillingSetupFinished(new BillingResult());
    }

    /**
     * Does nothing here. The real client releases its service connection.
     */
    public void endConnection() {
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener listener) {
        List<SkuDetails> list = new ArrayList<>();
        for (String sku : params.skusList) {
            if (products.containsKey(sku)) {
                list.add(products.get(sku));
            }
        }
        listener.onSkuDetailsResponse(new BillingResult(), list);
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (nextPurchasePaid) {
            nextPurchasePaid = false;
            listener.onPurchasesUpdated(new BillingResult(), Collections.singletonList(paidPurchase(params)));
        } else {
            listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.USER_CANCELED), null);
        }
        return new BillingResult();
    }

    private static Purchase paidPurchase(BillingFlowParams params) {
        Map<String, Object> json = new LinkedHashMap<>();
        json.put("orderId", "GPA." + UUID.randomUUID());
        json.put("productId", params.skuDetails.getSku());
        json.put("purchaseToken", UUID.randomUUID().toString());
        json.put("purchaseState", Purchase.PurchaseState.PURCHASED);
        json.put("obfuscatedAccountId", params.obfuscatedAccountId);
        String originalJson = new JSONObject(json).toString();
        String signature = Base64.getEncoder().encodeToString(originalJson.getBytes(StandardCharsets.UTF_8));
        try {
            return new Purchase(originalJson, signature);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener listener) {
        ownedPurchases.removeIf(purchase -> purchase.getPurchaseToken().equals(params.purchaseToken));
        listener.onConsumeResponse(new BillingResult(), params.purchaseToken);
    }

    /**
     * The type is ignored here, so every owned purchase is returned. The real query returns only
     * purchases of that type.
     */
    public Purchase.PurchasesResult queryPurchases(String skuType) {
        return new Purchase.PurchasesResult(new ArrayList<>(ownedPurchases));
    }

    public void queryPurchaseHistoryAsync(String skuType, PurchaseHistoryResponseListener listener) {
        List<PurchaseHistoryRecord> records = new ArrayList<>();
        for (Purchase purchase : ownedPurchases) {
            records.add(new PurchaseHistoryRecord(purchase));
        }
        listener.onPurchaseHistoryResponse(new BillingResult(), records);
    }
}
