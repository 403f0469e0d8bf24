/*
 * Gson-serializable holder of amount, currency and transaction fields; toJsonString writes all
 * five public strings with a new Gson.
 */
package vng.com.gtsdk.gtpaymentkit.model;

import com.google.gson.Gson;

public class DPayload {
    public String amount;
    public String amountMicro;
    public String currency;
    public String mtoTransID;
    public String orgAmount;

    public String toJsonString() {
        return new Gson().toJson(this);
    }
}
