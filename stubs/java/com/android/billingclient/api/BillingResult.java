// Plain stand-in for Google Play Billing's BillingResult; a new one says OK.
package com.android.billingclient.api;

public class BillingResult {
    private final int responseCode;

    public BillingResult() {
        this(BillingClient.BillingResponseCode.OK);
    }

    BillingResult(int responseCode) {
        this.responseCode = responseCode;
    }

    public int getResponseCode() {
        return responseCode;
    }

    @Override
    public String toString() {
        return "BillingResult{responseCode=" + responseCode + "}";
    }
}
