/*
 * Tests SYVERIO.pay and OrderService against the StandIns recharge server, checking the game's
 * callbacks, the server-side order status and the local order store. A paid order stays in the
 * store until the periodic search reports it through the generic callback. A fresh unpaid order
 * stays in the store, while an old one is dropped. tradeNos reads the store's xg trade numbers in
 * list order.
 */
package com.syverio.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.billingclient.api.BillingClient;
import com.syverio.client.api.entity.PayResult;
import com.syverio.client.core.database.DataManager;
import com.syverio.client.core.entity.CreateOrderResponse;
import com.syverio.client.core.entity.XgOrderPayInfo;
import com.syverio.client.core.service.OrderService;
import com.syverio.client.core.service.SearchOrderService;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;

import standin.StandIns;
import standin.XgRechargeServer;
import testsupport.Flow;
import vng.com.gtsdk.gtiapkit.R;

public class XgPayTest extends XgBase {

    @Test
    public void unpaidPurchaseShowsCancelAlertThenFailsThePay() {
        initAndLogin();
        // Without markNextPurchasePaid, the purchase ends in the cancel alert.
        String alert = payThroughGooglePlay(payInfo("game-1"));
        assertEquals(activity.getString(R.string.purcharseCancelMessage), alert);
        PayResult result = (PayResult) calls.await("payFail")[1];
        assertEquals(2000, result.getCode());
        assertEquals("Pay failed", result.getMsg());
        // channelMsg carries the alert text; the server order stays only created, and nothing is
        // left in the local store.
        assertEquals(alert, result.getChannelMsg());
        assertEquals("game-1", result.getGameTradeNo());
        assertEquals(Integer.valueOf(XgRechargeServer.STATUS_CREATED), StandIns.xgRecharge().orderStatus(result.getXgTradeNo()));
        assertTrue(tradeNos().isEmpty());
    }

    @Test
    public void paidOrderIsReportedByPollingWhilePendingStaysAndStaleGoes() throws Exception {
        initAndLogin();
        // The next purchase completes as paid, giving the success alert and paySuccess.
        BillingClient.markNextPurchasePaid();
        assertEquals(activity.getString(R.string.purchaseSuccessfullyMessage), payThroughGooglePlay(payInfo("game-2")));
        PayResult paid = (PayResult) calls.await("paySuccess")[1];
        assertEquals(200, paid.getCode());
        assertEquals(Integer.valueOf(XgRechargeServer.STATUS_PAID), StandIns.xgRecharge().orderStatus(paid.getXgTradeNo()));

        String pending = createOrder("game-3").getTradeNo();
        // Stores a pending order the server knows, plus a record under a trade number the server
        // never issued.
        SearchOrderService.storeXgOrderPayInfo(activity, pending, payInfo("game-3"));
        SearchOrderService.storeXgOrderPayInfo(activity, "XG-stale", payInfo("game-4"));
        // Moves the second record 31 × 60 × 1000 = 1,860,000 ms into the past so it counts as
        // stale.
        orderStore().getWritableDatabase().execSQL("UPDATE xgorder_payInfo SET createTime = createTime - ? WHERE xgtradeNo = ?",
                new Object[] {31 * 60 * 1000L, "XG-stale"});
        // The paid order is still in the store at this point, ahead of the two added records.
        assertEquals(Arrays.asList(paid.getXgTradeNo(), pending, "XG-stale"), tradeNos());

        calls.clear();
        // Advancing the main looper by 61 s runs what it has scheduled in that time, which the
        // test expects to include the order search.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        Flow.until(() -> tradeNos().equals(Arrays.asList(pending)) && calls.last("generic") != null);
        // Only one callback arrives: a generic report with code 2200 and customInfo searchOder
        // carrying the paid order's gameTradeNo, while the pending order stays and the other two
        // go.
        assertEquals(1, calls.list.size());
        Object[] report = calls.last("generic");
        assertEquals(2200, report[1]);
        assertEquals("searchOder", report[2]);
        assertEquals("game-2", new JSONObject((String) report[3]).getString("gameTradeNo"));
    }

    @Test
    public void orderServiceCancelsAndNotifiesOrders() {
        init();
        // There is no login here, so uid is set by hand for payInfo.
        uid = "u-12";
        CreateOrderResponse cancelled = createOrder("game-5");
        // Cancelling and the test notify change the server status asynchronously, so each change
        // is polled for.
        OrderService.cancelOrder(cancelled);
        Flow.until(() -> Integer.valueOf(XgRechargeServer.STATUS_CANCELLED).equals(StandIns.xgRecharge().orderStatus(cancelled.getTradeNo())));
        CreateOrderResponse notified = createOrder("game-6");
        OrderService.testChannelNotify(notified);
        Flow.until(() -> Integer.valueOf(XgRechargeServer.STATUS_NOTIFY_SUCCESS).equals(StandIns.xgRecharge().orderStatus(notified.getTradeNo())));
        assertEquals("http://127.0.0.1:18082/pay/notify", OrderService.getXgPayNotifyUrl());
    }

    private List<String> tradeNos() {
        List<String> tradeNos = new ArrayList<>();
        for (XgOrderPayInfo order : DataManager.getInstance(activity).getXgOrderPayInfoList()) {
            tradeNos.add(order.getXgTradeNo());
        }
        return tradeNos;
    }
}
