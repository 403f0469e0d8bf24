/*
 * Receives the payment request together with the server's create-order response once the order
 * exists.
 */
package com.syverio.client.core.service;

import com.syverio.client.api.entity.PayInfo;
import com.syverio.client.core.entity.CreateOrderResponse;

public interface OrderCallBack {
    void onOrderCreated(PayInfo payInfo, CreateOrderResponse orderResp);
}
