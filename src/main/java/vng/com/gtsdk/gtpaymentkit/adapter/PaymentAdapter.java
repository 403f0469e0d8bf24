/*
 * Runs an in-app purchase through Google Play Billing via GoogleIABService, with a server-side
 * order and receipt check, and redeems pre-registration reward purchases. A purchase goes start,
 * startSetup, onInitSuccess, createOrder, startGGProcess, onSuccess(Purchase), verifyReciept,
 * verifyProcess. It ends in onVerifySuccess or handleOnFail, which show an alert whose OK button
 * fires the inherited terminal callback. The skuDetails, mOrderEntity and googleIABService fields
 * carry state between these asynchronous steps, so verifyReciept relies on onInitSuccess and
 * createOrder having run first. Requests are signed over parameter values in sorted key order, and
 * receipts that fail verification with a zero or negative code, an unreadable body or a network
 * error are handed to the VerifyTask singleton.
 */
package vng.com.gtsdk.gtpaymentkit.adapter;

import android.os.Bundle;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import vng.com.gtsdk.GTSDK;
import vng.com.gtsdk.core.analytic.GTAnalytics;
import vng.com.gtsdk.core.helper.Log;
import vng.com.gtsdk.core.helper.Tracker;
import vng.com.gtsdk.core.helper.Utils;
import vng.com.gtsdk.core.helper.nH;
import vng.com.gtsdk.core.model.PaymentInfo;
import vng.com.gtsdk.core.model.RewardInfo;
import vng.com.gtsdk.core.network.Request;
import vng.com.gtsdk.core.network.RequestListener;
import vng.com.gtsdk.core.view.GTDialog;
import vng.com.gtsdk.gtiapkit.R;
import vng.com.gtsdk.gtpaymentkit.iabservice.GoogleIABService;
import vng.com.gtsdk.gtpaymentkit.listener.CheckHasRewardListener;
import vng.com.gtsdk.gtpaymentkit.listener.CreateOrderCallback;
import vng.com.gtsdk.gtpaymentkit.listener.GoogleInappInitCallback;
import vng.com.gtsdk.gtpaymentkit.listener.PaymentListener;
import vng.com.gtsdk.gtpaymentkit.listener.ProcessGoogleCallack;
import vng.com.gtsdk.gtpaymentkit.listener.QueryRewardItemListener;
import vng.com.gtsdk.gtpaymentkit.listener.VerifyCallback;
import vng.com.gtsdk.gtpaymentkit.listener.VerifyRewardListener;
import vng.com.gtsdk.gtpaymentkit.model.OrderEntity;
import vng.com.gtsdk.gtpaymentkit.model.ReceiptVerifyInfo;
import vng.com.gtsdk.gtpaymentkit.task.VerifyTask;

public class PaymentAdapter extends BasePaymentAdapter implements VerifyCallback, ProcessGoogleCallack, GoogleInappInitCallback {
    private static final String TAG = "GTPaymentAdapter";

    private static final String PAYMENT_PARTNER_ID = "google";
    private static final String PMC_ID = "playstore";
    private static final String PROVIDER_ID = "playstore";
    private static final String PAYMENT_GATEWAY_ID = "5";
    private static final String PAYMENT_VERSION = "1.0.0";
    /**
     * Built once when the class is initialised, so GTSDK.shared.gameInfo must already hold the
     * game ID at that point; the ID is lowercased in the path.
     */
    private static final String URL_REWARD_REGISTRATION = Utils.getPromoURL() + "/v1.0/" + GTSDK.shared.gameInfo.gameID.toLowerCase() + "/pre-registration-reward/deliveryPackage/";

    /**
     * Created per purchase in start and replaced by queryRewardItem; onVerifySuccess and
     * handleOnFail destroy it but keep the reference.
     */
    private GoogleIABService googleIABService;
    /**
     * Saved by onInitSuccess; verifyReciept later reads its price and currency for the amount and
     * the tracking calls.
     */
    private SkuDetails skuDetails;
    /**
     * Saved when createOrder succeeds; its orderNumber goes into the receipt verification request.
     */
    private OrderEntity mOrderEntity;

    /**
     * An empty clientKey is passed to Utils.throwException and skips the rest. Otherwise the
     * shared wallet root is pointed at the billing URL's verifyPurchase endpoint, which
     * verifyProcess posts to, and the VerifyTask singleton is started with this adapter.
     */
    public PaymentAdapter() {
        if (GTSDK.shared.gameInfo.clientKey.isEmpty()) {
            Utils.throwException(new Exception("Havent config clientKey payment"));
        } else {
            setWalletUrl(Utils.getBillingURL() + "/verifyPurchase");
            VerifyTask.getInstance(this).start();
        }
    }

    @Override
    public void start(final PaymentInfo paymentInfo, PaymentListener listener) {
        super.start(paymentInfo, listener);
        // A new purchase is refused with an alert when VerifyTask.isIteamHasNotVerified returns
        // true for this item ID. Otherwise a fresh GoogleIABService is set up and reports back
        // through onInitSuccess or onInitFail.
        if (!VerifyTask.getInstance(this).isIteamHasNotVerified(paymentInfo.getItemID())) {
            googleIABService = new GoogleIABService();
            googleIABService.startSetup(paymentInfo, this);
        } else {
            handleOnFail(Utils.getString(R.string.mess_process_verify_dont_success));
        }
    }

    private void onHandlePurchase(Purchase purchase) {
        verifyReciept(purchase);
    }

    /**
     * Sorts the keys and concatenates only the values, with no keys or separators. For {ts=5,
     * clientKey=k, lang=en} the sorted keys are clientKey, lang, ts and the result is "ken5". A
     * null value adds the text "null".
     */
    public static String softParams(HashMap<String, String> _map) {
        List<String> keyList = new ArrayList<String>(_map.keySet());
        Collections.sort(keyList);

        String html = "";
        for (String key : keyList) {
            String value = _map.get(key);
            html += value;
        }

        return html;
    }

    /**
     * Passes the sorted-value string and gameInfo.secrectKey to nH.e. Callers put the result under
     * "sig" only after building it, so sig is never part of its own input.
     */
    public static String buildSig(HashMap<String, String> _map) {
        String sig = softParams(_map);
        sig = nH.e(GTSDK.shared.gameInfo.secrectKey, sig);

        return sig;
    }

    /**
     * Same sorted-value concatenation as softParams but over Object values, with
     * gameInfo.rewardSecrectKey put in front of the string before it goes to nH.d.
     */
    public static String buildRewardSig(Map<String, Object> params) {

        List<String> keyList = new ArrayList<>(params.keySet());
        Collections.sort(keyList);

        StringBuilder rd_sign = new StringBuilder();
        for (String key : keyList) {
            Object value = params.get(key);
            rd_sign.append(value);
        }

        return nH.d(GTSDK.shared.gameInfo.rewardSecrectKey + rd_sign);
    }

    /**
     * Needs skuDetails and mOrderEntity from onInitSuccess and createOrder; the signed request
     * goes to verifyProcess with this adapter as callback.
     */
    public void verifyReciept(Purchase purchase) {
        HashMap<String, String> _paramGp = new HashMap();
        String strTS = "" + System.currentTimeMillis();
        // Converts micros to whole units by long division, which drops the fraction: 1990000000
        // micros gives "1990", 4990000 gives "4". The analytics call below divides by 1000000.0
        // and keeps 4.99.
        String amount = String.valueOf(Long.valueOf(skuDetails.getPriceAmountMicros()).longValue() / 1000000L);
        _paramGp.put("clientKey", GTSDK.shared.gameInfo.clientKey);
        _paramGp.put("orderNumber", String.valueOf(mOrderEntity.orderNumber));
        _paramGp.put("receiptSign", purchase.getSignature());// mustn't null !
        _paramGp.put("receipt", purchase.getOriginalJson());// mustn't null !
        // Receipt verification sends version 1.0.1, while createOrder sends PAYMENT_VERSION.
        _paramGp.put("version", "1.0.1");
        _paramGp.put("clientVersion", GTSDK.getVersion());
        _paramGp.put("paymentGatewayID", PAYMENT_GATEWAY_ID);
        _paramGp.put("productID", paymentInfo.getItemID());
        _paramGp.put("lang", Utils.getUserLanguage());
        _paramGp.put("ts", strTS);
        // Added last so every other parameter is covered by the signature.
        _paramGp.put("sig", buildSig(_paramGp));

        Tracker.SendAFLogTracking(Utils.getActivity(), skuDetails.getPrice(), amount, "33", paymentInfo.getItemID(), skuDetails.getPriceCurrencyCode());
        GTAnalytics.getInstance().facebookEventPurchased(paymentInfo.getItemID(), Double.valueOf(Long.valueOf(skuDetails.getPriceAmountMicros()).longValue() / 1000000.0), skuDetails.getPriceCurrencyCode());
        verifyProcess(new ReceiptVerifyInfo(_paramGp), this);
    }

    public void verifyProcess(final ReceiptVerifyInfo receiptVerifyInfo, final VerifyCallback callback) {
        Request.post(getWalletRoot(), receiptVerifyInfo.getReceiptParams(), new RequestListener() {
            @Override
            public void success(JSONObject result) {
                Log.d(TAG, "reposes :" + result.toString());
                if (result != null) {

                    try {
                        int returnCode = result.getInt("returnCode");
                        String returnMessage = result.getString("returnMessage");

                        // A returnCode of 1 is success. Any other positive code fails with a null
                        // receipt, so nothing is queued. Zero or negative codes fail with the
                        // receipt, so onVerifyFail adds it to VerifyTask. For example, returnCode
                        // 2 only shows the alert, while -1 also queues the receipt.
                        if (returnCode == 1) {
                            callback.onVerifySuccess();
                        } else if (returnCode > 0) {
                            callback.onVerifyFail(null, returnMessage);
                        } else if (returnCode <= 0) {
                            callback.onVerifyFail(receiptVerifyInfo, returnMessage);
                        }
                    } catch (JSONException e) {
                        // A missing returnCode or returnMessage lands here and is treated like a
                        // negative code, keeping the receipt.
                        callback.onVerifyFail(receiptVerifyInfo, e.getMessage());
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void fail(Error error) {
                // A transport failure also passes the receipt on, so it is queued the same way.
                callback.onVerifyFail(receiptVerifyInfo, error.getMessage());
            }
        });
    }

    /**
     * Only a receipt whose getCountVerified is below zero is added, after update() is called on
     * it; any other receipt is left alone.
     */
    public void addPurchasedToVerifyTask(ReceiptVerifyInfo receiptVerifyInfo) {
        if (receiptVerifyInfo.getCountVerified() < 0) {
            Log.d(TAG, "Add " + receiptVerifyInfo.getSkuID() + " for first times ");
            receiptVerifyInfo.update();
            VerifyTask.getInstance(this).addPurchase(receiptVerifyInfo);
        }
    }

    /**
     * Destroys any existing service and builds a new one, replacing the same googleIABService
     * field the purchase flow uses. The query runs only after init succeeds, and an init error is
     * turned into onQueryFail.
     */
    public void queryRewardItem(final QueryRewardItemListener queryRewardItemListener) {
        if (googleIABService != null) {
            googleIABService.destroy();
            googleIABService = null;
        }
        googleIABService = new GoogleIABService();
        googleIABService.init(new GoogleIABService.GoogelServiceInitListener() {
            @Override
            public void onSuccess() {
                googleIABService.queryRewardItem(queryRewardItemListener);
            }

            @Override
            public void onError(String error) {
                queryRewardItemListener.onQueryFail(new Error(error));
            }
        });
    }

    @Override
    public void checkItemReward(final CheckHasRewardListener listener) {
        // Reports true when the query returns a reward purchase and false when it returns null;
        // query errors go to onError.
        queryRewardItem(new QueryRewardItemListener() {
            @Override
            public void onQuerySuccess(Purchase purchase) {
                if (purchase != null) {
                    listener.onSuccess(true);
                } else {
                    listener.onSuccess(false);
                }
            }

            @Override
            public void onQueryFail(Error error) {
                listener.onError(error.getMessage());
            }
        });
    }

    @Override
    public void verifyRewared(final RewardInfo rewardInfo, final VerifyRewardListener verifyRewardListener) {
        // A missing reward purchase is reported as a final failure, while a failed query is
        // reported as retryable.
        queryRewardItem(new QueryRewardItemListener() {
            @Override
            public void onQuerySuccess(Purchase purchase) {
                if (purchase == null) {
                    verifyRewardListener.onFinishFailNonRetry(Utils.getString(R.string.rewardPackageNotFound));
                } else {
                    handleRewaredRegistrationSuccess(rewardInfo, purchase, verifyRewardListener);
                }
            }

            @Override
            public void onQueryFail(Error error) {
                verifyRewardListener.onFinishFailToRetry(error.getMessage());
            }
        });
    }

    /**
     * Signs the package, user, server, role, app and transaction IDs plus a timestamp with
     * buildRewardSig, then adds embedData carrying the receipt and its signature. Because
     * embedData is added after sig, it is outside the signed string. If building it throws, the
     * request is still sent without it.
     */
    private void handleRewaredRegistrationSuccess(RewardInfo rewardInfo, final Purchase purchase, final VerifyRewardListener verifyRewardListener) {
        Map<String, Object> params = new HashMap<>();
        params.put("packageID", purchase.getSku());
        params.put("userID", rewardInfo.getUserID());
        params.put("serverID", rewardInfo.getServerID());
        params.put("roleID", rewardInfo.getRoleID());
        params.put("appID", GTSDK.shared.gameInfo.gameID.toLowerCase());
        params.put("transID", rewardInfo.getAppTransID());
        params.put("ts", String.valueOf(System.currentTimeMillis()));
        params.put("sig", buildRewardSig(params));

        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("receipt", purchase.getOriginalJson());
            jsonObj.put("receiptsign", purchase.getSignature());
            params.put("embedData", jsonObj.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Request.postURLEncode(URL_REWARD_REGISTRATION, params, new RequestListener() {
            @Override
            public void success(JSONObject result) {
                try {
                    int returnCode = result.getInt("returnCode");
                    // The message passed on is the "en" entry of returnMessageInLang; a missing
                    // field throws JSONException and ends as a non-retry network error below.
                    JSONObject msgInLang = result.getJSONObject("returnMessageInLang");
                    String returnMessage = msgInLang.getString("en");
                    // Codes 1 and -21 both consume the reward purchase, ignoring the consume
                    // result; 1 reports success and -21 a final failure. Any other code fails
                    // without consuming, leaving the purchase unconsumed.
                    switch (returnCode) {
                        case 1:
                            googleIABService.consumeAsync(purchase, new ConsumeResponseListener() {
                                @Override
                                public void onConsumeResponse(BillingResult billingResult, String s) {
                                }
                            });
                            verifyRewardListener.onFinishSuccess(returnMessage);
                            break;
                        case -21:
                            googleIABService.consumeAsync(purchase, new ConsumeResponseListener() {
                                @Override
                                public void onConsumeResponse(BillingResult billingResult, String s) {
                                }
                            });
                            verifyRewardListener.onFinishFailNonRetry(returnMessage);
                            break;
                        default:
                            verifyRewardListener.onFinishFailNonRetry(returnMessage);
                            break;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    verifyRewardListener.onFinishFailNonRetry(Utils.getString(R.string.networkErrorMessage));
                }
            }

            @Override
            public void fail(Error error) {
                // Only a transport failure is reported as retryable; a malformed response is
                // treated as final.
                verifyRewardListener.onFinishFailToRetry(Utils.getString(R.string.networkErrorMessage));
            }
        });
    }

    /**
     * Destroys the billing service and shows a success alert. The inherited no-argument onSuccess
     * runs only when the user presses OK, so the listener and GTSDK.shared.close wait on that tap.
     */
    @Override
    public void onVerifySuccess() {
        if (googleIABService != null) {
            googleIABService.destroy();
        }
        Utils.showAlert(Utils.getString(R.string.notice),
                Utils.getString(R.string.purchaseSuccessfullyMessage),
                Utils.getString(R.string.ok), new GTDialog.GTDialogAction() {
                    @Override
                    public void handle() {
                        onSuccess();
                    }
                });
    }

    /**
     * Shared failure path for setup, order, billing and verification errors. The alert's OK action
     * calls onFail(message), whose String argument matches BasePaymentAdapter.onFail rather than
     * onFail(Error), clearing isProcessing and notifying the listener.
     */
    public void handleOnFail(final String message) {
        if (googleIABService != null) {
            googleIABService.destroy();
        }
        Utils.showAlert(Utils.getString(R.string.notice),
                message,
                Utils.getString(R.string.ok), new GTDialog.GTDialogAction() {
                    @Override
                    public void handle() {
                        onFail(message);
                    }
                });
    }

    @Override
    public void onVerifyFail(ReceiptVerifyInfo receiptVerifyInfo, final String message) {
        // A null receiptVerifyInfo, from a positive non-success returnCode, skips queuing and only
        // shows the failure.
        if (receiptVerifyInfo != null) {
            addPurchasedToVerifyTask(receiptVerifyInfo);
        }
        handleOnFail(message);
    }

    /**
     * Overrides the inherited onCancel, so a cancelled purchase reaches the listener through
     * onFail with the cancel message, not through listener.onCancel.
     */
    @Override
    public void onCancel() {
        handleOnFail(Utils.getString(R.string.purcharseCancelMessage));
    }

    /**
     * Purchase reported by the billing flow; it goes straight to receipt verification.
     */
    @Override
    public void onSuccess(Purchase purchase) {
        onHandlePurchase(purchase);
    }

    @Override
    public void onFail(Error error) {
        handleOnFail(error.getMessage());
    }

    @Override
    public void onInitSuccess(final SkuDetails skuDetails) {
        // A null skuDetails ends the purchase through handleOnFail with a fixed message, before
        // any order is created.
        if (skuDetails != null) {
            // Same long division as verifyReciept, so the checkout value is in whole units before
            // it is widened to Double.
            GTAnalytics.getInstance().facebookEventInitiatedCheckout(skuDetails.getSku(), Double.valueOf(Long.valueOf(skuDetails.getPriceAmountMicros()).longValue() / 1000000), skuDetails.getPriceCurrencyCode());
            this.skuDetails = skuDetails;
            createOrder(paymentInfo, skuDetails, new CreateOrderCallback() {
                @Override
                public void onSuccess(OrderEntity orderEntity) {
                    // The order must be stored before the billing flow starts, because
                    // verifyReciept reads its orderNumber when the purchase comes back.
                    mOrderEntity = orderEntity;
                    Bundle obf = new Bundle();
                    obf.putString("accountId", paymentInfo.getUserID());
                    googleIABService.startGGProcess(skuDetails, mOrderEntity, PaymentAdapter.this);
                }

                @Override
                public void onFail(String message) {
                    Log.d("GTSDK", "Create order message:" + message);
                    handleOnFail(message);
                }
            });
        } else {
            handleOnFail("Vật phẩm chưa được đăng ký với Google In-app Billing");
        }
    }

    @Override
    public void onInitFail(Error error) {
        handleOnFail(error.getMessage());
    }

    /**
     * Posts a signed order request to the billing URL's createOrder endpoint and returns an
     * OrderEntity holding only orderNumber.
     */
    private void createOrder(final PaymentInfo paymentInfo, SkuDetails skuDetails, final CreateOrderCallback callback) {

        String endPoint = Utils.getBillingURL() + "/createOrder";
        String amount = String.valueOf(Long.valueOf(skuDetails.getPriceAmountMicros()).longValue() / 1000000);

        HashMap<String, String> _paramPost = new HashMap();
        _paramPost.put("clientKey", GTSDK.shared.gameInfo.clientKey);
        _paramPost.put("userID", paymentInfo.getUserID());
        _paramPost.put("serverID", paymentInfo.getServerID());
        _paramPost.put("roleID", paymentInfo.getRoleID());
        _paramPost.put("productID", paymentInfo.getItemID());
        _paramPost.put("appTransID", paymentInfo.getAppTransID());
        _paramPost.put("addInfo", paymentInfo.getAddInfo());
        _paramPost.put("paymentGatewayID", PAYMENT_GATEWAY_ID);
        _paramPost.put("paymentPartnerID", PAYMENT_PARTNER_ID);
        _paramPost.put("pmcID", PMC_ID);
        _paramPost.put("providerID", PROVIDER_ID);
        // Truncated to whole units the same way as in verifyReciept.
        _paramPost.put("amount", amount);
        _paramPost.put("country", GTSDK.shared.gameInfo.country.country_code);
        _paramPost.put("currency", skuDetails.getPriceCurrencyCode());
        _paramPost.put("version", PAYMENT_VERSION);
        _paramPost.put("clientVersion", GTSDK.getVersion());
        _paramPost.put("ts", "" + System.currentTimeMillis());
        _paramPost.put("lang", Utils.getUserLanguage());
        _paramPost.put("sig", buildSig(_paramPost));

        Request.post(endPoint, _paramPost, new RequestListener() {
            @Override
            public void success(JSONObject result) {
                Log.d(TAG, "create order response :" + result.toString());
                if (result != null) {
                    // optInt gives 0 when returnCode is missing, so such a response takes the
                    // failure branch with optString's empty message; a missing orderNumber becomes
                    // 0 through optLong.
                    int returnCode = result.optInt("returnCode");
                    String returnMessage = result.optString("returnMessage");

                    if (returnCode == 1) {
                        OrderEntity orderEntity = new OrderEntity();
                        JSONObject data = result.optJSONObject("data");
                        orderEntity.orderNumber = data.optLong("orderNumber");
                        callback.onSuccess(orderEntity);
                    } else {
                        callback.onFail(returnMessage);
                    }
                } else {
                    callback.onFail("create order failed");
                }
            }

            @Override
            public void fail(Error error) {
                callback.onFail(error.getMessage());
            }
        });
    }
}
