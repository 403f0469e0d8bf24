package vng.com.gtsdk.core.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A store product as the game sees it, read from the store's SKU JSON. productId is required;
 * the other fields are "" (or 0) when absent.
 */
public class SkuDetails {
    public String productId;
    public String type;
    public String title;
    public String price;
    public long priceAmountMicros;
    public String priceCurrencyCode;

    public SkuDetails(String dto) throws JSONException {
        JSONObject json = new JSONObject(dto);
        // getString throws JSONException when productId is absent, so such a SKU is rejected
        // outright.
        productId = json.getString("productId");
        type = json.optString("type");
        title = json.optString("title");
        price = json.optString("price");
        // Micros of the currency unit: a price of 0.99 is 990000.
        priceAmountMicros = json.optLong("price_amount_micros");
        priceCurrencyCode = json.optString("price_currency_code");
    }
}
