/*
 * These tests run the payment kit against BillingClient's test hooks and LoopServer. They cover a
 * purchase whose verify answer is code 0, which is saved to a queue under "gtverifydata" and
 * blocks a second buy of the item. They also cover reward lookup, delivery and consumption,
 * product list filtering, verifyProcess results per answer code, VerifyTask's retry delays, and
 * keeping a receipt saved while its verify is unanswered. Each queue entry is JSON holding
 * receiptParams, countVerified and timeCallVerify. Tests point BasePaymentAdapter.WALLET_URL at
 * LoopServer paths.
 */
package vng.com.gtsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;

import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import testsupport.Flow;
import vng.com.gtsdk.core.MainActivity;
import vng.com.gtsdk.core.helper.Utils;
import vng.com.gtsdk.core.model.PaymentInfo;
import vng.com.gtsdk.core.model.RewardInfo;
import vng.com.gtsdk.core.model.SkuDetails;
import vng.com.gtsdk.gtpaymentkit.adapter.BasePaymentAdapter;
import vng.com.gtsdk.gtpaymentkit.adapter.PaymentAdapter;
import vng.com.gtsdk.gtpaymentkit.adapter.ProductListAdapter;
import vng.com.gtsdk.gtpaymentkit.listener.CheckHasRewardListener;
import vng.com.gtsdk.gtpaymentkit.listener.PaymentListener;
import vng.com.gtsdk.gtpaymentkit.listener.VerifyCallback;
import vng.com.gtsdk.gtpaymentkit.listener.VerifyRewardListener;
import vng.com.gtsdk.gtpaymentkit.model.ReceiptVerifyInfo;
import vng.com.gtsdk.gtpaymentkit.task.VerifyTask;

public class GtPaymentTest extends GtBase {
    /**
     * Key under which Utils saves the verify queue as a JSON array.
     */
    private static final String QUEUE = "gtverifydata";

    private static long now() {
        // Same scale as timeCallVerify, so due times can be compared with it by plain addition.
        return Long.parseLong(Utils.getTimeStamp());
    }

    /** The saved queue's entry for the product with this try count, else null. */
    private static JSONObject queued(String productID, int count) throws Exception {
        // A queue never saved is read as empty. A match needs both the productID and the try
        // count, so one product at two counts is told apart.
        String saved = Utils.loadString(QUEUE);
        JSONArray queue = new JSONArray(saved == null ? "[]" : saved);
        for (int i = 0; i < queue.length(); i++) {
            JSONObject entry = queue.getJSONObject(i);
            if (entry.getJSONObject("receiptParams").optString("productID").equals(productID)
                    && entry.getInt("countVerified") == count) {
                return entry;
            }
        }
        return null;
    }

    private static boolean has(String productID, int count) {
        // Wraps the checked exception so the lookup can be used inside Flow.until lambdas.
        try {
            return queued(productID, count) != null;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Each listener callback is appended to outcome; failures are recorded as "fail:" plus the
     * message.
     */
    private void pay(String itemID, List<String> outcome) {
        PaymentInfo info = new PaymentInfo();
        info.setUserID("u1");
        info.setServerID("s1");
        info.setRoleID("r1");
        info.setItemID(itemID);
        info.setAppTransID("t1");
        info.setAddInfo("ANDROID|none");
        GTPaymentManager.pay(activity, info, new PaymentListener() {
            @Override
            public void onSuccess() {
                outcome.add("success");
            }

            @Override
            public void onProcessing() {
                outcome.add("processing");
            }

            @Override
            public void onFail(String message) {
                outcome.add("fail:" + message);
            }

            @Override
            public void onCancel() {
                outcome.add("cancel");
            }
        });
    }

    private static void pressOk(String message) {
        // Idling first lets the dialog appear. Idling after the click runs the listener callbacks
        // it triggers.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(message, shadowOf(alert).getMessage().toString());
        alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void receiptAnsweredZeroIsQueuedSentAgainAndBlocksTheItem() throws Exception {
        // Price is in micros: 22990000 stands for 22.99 USD.
        BillingClient.registerProduct("gem.100", "100 gems", 22990000L, "USD");
        BillingClient.markNextPurchasePaid();
        List<String> outcome = new CopyOnWriteArrayList<>();
        long t0 = now();
        pay("gem.100", outcome);
        // WALLET_URL is changed after pay but before MainActivity is built, so the verify started
        // by the activity goes to /code/0.
        Flow.setStatic(BasePaymentAdapter.class, "WALLET_URL", LoopServer.url() + "/code/0");
        int before = LoopServer.seen.size();
        // pay starts an activity; building MainActivity from that intent runs the purchase flow.
        Robolectric.buildActivity(MainActivity.class, shadowOf(activity).getNextStartedActivity()).setup();
        Flow.until(() -> has("gem.100", 1));
        long t1 = now();

        // Two requests reach the server: the first verify, and a second send of the same receipt.
        assertEquals(before + 2, LoopServer.seen.size());
        JSONObject sent = LoopServer.seen.get(before).getJSONObject("params");
        JSONObject receipt = new JSONObject(sent.getString("receipt"));
        assertEquals("gem.100", receipt.getString("productId"));
        assertEquals(sent.getString("orderNumber"), receipt.getString("obfuscatedAccountId"));
        assertTrue(sent.getString("orderNumber").startsWith("5000"));
        assertFalse(sent.getString("receiptSign").isEmpty());
        assertEquals(sent.getString("receipt"), LoopServer.seen.get(before + 1).getJSONObject("params").getString("receipt"));
        JSONObject entry = queued("gem.100", 1);
        assertEquals(sent.getString("receipt"), entry.getJSONObject("receiptParams").getString("receipt"));
        long due = entry.getLong("timeCallVerify");
        // The entry's next call is 10 after the time it was queued, so due must lie between t0 +
        // 10 and t1 + 10.
        assertTrue(due >= t0 + 10 && due <= t1 + 10);
        // The server's message m0 appears in a dialog, and pressing OK ends the pay with fail:m0.
        pressOk("m0");
        assertEquals(List.of("fail:m0"), outcome);

        // While gem.100 still waits in the queue, a second pay is refused with the
        // not-yet-verified message.
        pay("gem.100", outcome);
        Robolectric.buildActivity(MainActivity.class, shadowOf(activity).getNextStartedActivity()).setup();
        String blocked = activity.getString(vng.com.gtsdk.gtiapkit.R.string.mess_process_verify_dont_success);
        pressOk(blocked);
        assertEquals(List.of("fail:m0", "fail:" + blocked), outcome);
    }

    private static String check() {
        AtomicReference<String> out = new AtomicReference<>();
        GTPaymentManager.checkItemReward(new CheckHasRewardListener() {
            @Override
            public void onSuccess(boolean isHasItemReward) {
                out.set(String.valueOf(isHasItemReward));
            }

            @Override
            public void onError(String errorMsg) {
                out.set("error:" + errorMsg);
            }
        });
        // The result is read with no wait, so the listener must have been called before
        // checkItemReward returned; otherwise null comes back.
        return out.get();
    }

    private static String reward(RewardInfo info) {
        AtomicReference<String> out = new AtomicReference<>();
        GTPaymentManager.verifyRewared(info, new VerifyRewardListener() {
            @Override
            public void onFinishSuccess(String msg) {
                out.set("success:" + msg);
            }

            @Override
            public void onFinishFailToRetry(String errorMsg) {
                out.set("retry:" + errorMsg);
            }

            @Override
            public void onFinishFailNonRetry(String errorMsg) {
                out.set("nonRetry:" + errorMsg);
            }
        });
        Flow.until(() -> out.get() != null);
        return out.get();
    }

    @Test
    public void rewardIsFoundDeliveredOnceAndConsumed() throws Exception {
        assertEquals("false", check());
        // The purchase is owned and unconsumed, so check turns true once it is registered.
        Purchase gift = new Purchase("{\"productId\":\"prereg.pack\",\"purchaseToken\":\"tok-1\",\"purchaseState\":1}", "c2ln");
        BillingClient.registerOwnedPurchase(gift);
        assertEquals("true", check());
        RewardInfo info = new RewardInfo();
        info.setUserID("u1");
        info.setServerID("s1");
        info.setRoleID("r1");
        // Delivery names the product and the role, and consumes the purchase, so check is false
        // afterwards.
        assertEquals("success:Reward prereg.pack delivered to role r1", reward(info));
        assertEquals("false", check());

        BillingClient.registerOwnedPurchase(gift);
        // Registering the same purchase again is refused without retry, because it was already
        // delivered.
        assertEquals("nonRetry:This reward was already delivered", reward(info));
        assertEquals("false", check());
    }

    @Test
    public void productListHasTheRegisteredProductsOnly() {
        BillingClient.registerProduct("gem.100", "100 gems", 22990000L, "USD");
        AtomicReference<List<SkuDetails>> out = new AtomicReference<>();
        // The unknown id "nope" is dropped, so only the registered product comes back, with micros
        // price, currency and title.
        new ProductListAdapter().getProductList(activity, List.of("gem.100", "nope"), out::set);
        assertEquals(1, out.get().size());
        SkuDetails gem = out.get().get(0);
        assertEquals("gem.100", gem.productId);
        assertEquals(22990000L, gem.priceAmountMicros);
        assertEquals("USD", gem.priceCurrencyCode);
        assertEquals("100 gems", gem.title);
        new ProductListAdapter().getProductList(activity, List.of("nope"), out::set);
        assertTrue(out.get().isEmpty());
    }

    private static String verify(PaymentAdapter adapter, ReceiptVerifyInfo info, String url) {
        AtomicReference<String> out = new AtomicReference<>();
        // The URL is set before each call, so every answer code is served by its own path.
        Flow.setStatic(BasePaymentAdapter.class, "WALLET_URL", url);
        adapter.verifyProcess(info, new VerifyCallback() {
            @Override
            public void onVerifySuccess() {
                out.set("ok");
            }

            @Override
            public void onVerifyFail(ReceiptVerifyInfo receiptVerifyInfo, String errorMsg) {
                // The label tells whether the failure handed back no info, the same info object,
                // or another one.
                out.set((receiptVerifyInfo == null ? "null" : receiptVerifyInfo == info ? "info" : "other") + ":" + errorMsg);
            }
        });
        Flow.until(() -> out.get() != null);
        return out.get();
    }

    @Test
    public void verifyProcessReturnCodes() throws Exception {
        PaymentAdapter adapter = (PaymentAdapter) GTPaymentManager.getAdapter();
        ReceiptVerifyInfo info = new ReceiptVerifyInfo(new HashMap<>(java.util.Map.of("productID", "gem.100")));
        String url = LoopServer.url();
        // Code 1 verifies; code 3 fails without returning the info; code 0 fails and returns it.
        // An answer without msg and a text answer also return the info, the latter with the
        // network error message.
        assertEquals("ok", verify(adapter, info, url + "/code/1"));
        assertEquals("null:m3", verify(adapter, info, url + "/code/3"));
        assertEquals("info:m0", verify(adapter, info, url + "/code/0"));
        assertTrue(verify(adapter, info, url + "/nomsg").startsWith("info:"));
        assertEquals("info:" + activity.getString(R.string.networkErrorMessage), verify(adapter, info, url + "/text"));
    }

    @Test
    public void verifyTaskBacksOffAndStopsAfterTheSixthTry() throws Exception {
        ReceiptVerifyInfo info = new ReceiptVerifyInfo(new HashMap<>());
        long time = info.getTimeUpdate();
        // Each update() adds the next delay. From time T the results are T, T+10, T+70, T+970,
        // T+4570, T+15370 and T+58570, and past the seventh update the time stays put.
        for (long step : new long[]{0, 10, 60, 900, 3600, 10800, 43200, 0}) {
            info.update();
            time += step;
            assertEquals(time, info.getTimeUpdate());
        }

        // Setting due one before now makes both saved entries due at once when VerifyTask starts.
        long due = now() - 1;
        Utils.saveString("[{\"timeCallVerify\":" + due + ",\"countVerified\":4,\"receiptParams\":{\"productID\":\"p4\"}},"
                + "{\"timeCallVerify\":" + due + ",\"countVerified\":5,\"receiptParams\":{\"productID\":\"p5\"}}]", QUEUE);
        // getAdapter starts VerifyTask, which reads the saved queue.
        GTPaymentManager.getAdapter();
        Flow.until(() -> has("p4", 5));
        // The sleep and the extra idle give p5's handling time to finish before the queue is
        // checked.
        Thread.sleep(500);
        Flow.until(() -> true);
        // p4 moves from count 4 to 5 and is rescheduled by 10800, the delay the sixth update()
        // adds. p5, already at count 5, is dropped, leaving one entry.
        assertEquals(due + 10800, queued("p4", 5).getLong("timeCallVerify"));
        assertEquals(1, new JSONArray(Utils.loadString(QUEUE)).length());
        assertFalse(VerifyTask.getInstance(null).isIteamHasNotVerified("p5"));
    }

    @Test
    public void receiptStaysSavedUntilItsVerifyIsAnswered() throws Exception {
        GTPaymentManager.getAdapter();
        // /hold keeps the request open until HOLD is released, so the saved state can be read
        // mid-verify.
        Flow.setStatic(BasePaymentAdapter.class, "WALLET_URL", LoopServer.url() + "/hold");
        int before = LoopServer.seen.size();
        VerifyTask.getInstance(null).addPurchase(new ReceiptVerifyInfo(new HashMap<>(java.util.Map.of("productID", "p1"))));
        try {
            Flow.until(() -> LoopServer.seen.size() > before);
            Thread.sleep(500);
            // While its verify is unanswered, the receipt stays saved with countVerified -1.
            assertTrue(has("p1", -1));
        } finally {
            // Releasing in finally keeps the server thread from staying blocked if the assertion
            // fails.
            LoopServer.HOLD.release();
        }
        // Once the held verify is answered, the saved queue becomes the empty array.
        Flow.until(() -> "[]".equals(Utils.loadString(QUEUE)));
    }
}
