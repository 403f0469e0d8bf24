/*
 * Receives the created order entity, or an error string on failure.
 */
package vng.com.gtsdk.gtpaymentkit.listener;

import vng.com.gtsdk.gtpaymentkit.model.OrderEntity;

public interface CreateOrderCallback {
    public void onSuccess(OrderEntity orderInfo);
    public void onFail(String error);
}
