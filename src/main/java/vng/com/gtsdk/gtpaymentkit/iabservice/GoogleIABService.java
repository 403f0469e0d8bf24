/*
 * Drives one Google Play in-app product through setup, purchase and consumption. startSetup
 * connects a BillingClient and looks up the SkuDetails for the item ID in the stored PaymentInfo.
 * If purchase history holds an earlier purchase of that item, it is consumed before the details go
 * to the init callback. startGGProcess then opens the purchase screen, and the library reports the
 * outcome to onPurchasesUpdated, which consumes matching purchases and notifies the process
 * callback. Every step is asynchronous and shares billingClient, paymentInfo, the callbacks and
 * mSkuDetailsList, so setup must finish before a purchase starts; destroy nulls the client, and
 * the callbacks check for that.
 */
package vng.com.gtsdk.gtpaymentkit.iabservice;

import android.text.TextUtils;
import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryRecord;
import com.android.billingclient.api.PurchaseHistoryResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.ArrayList;
import java.util.List;

import vng.com.gtsdk.core.helper.Utils;
import vng.com.gtsdk.core.model.PaymentInfo;
import vng.com.gtsdk.gtiapkit.R;
import vng.com.gtsdk.gtpaymentkit.listener.GoogleInappInitCallback;
import vng.com.gtsdk.gtpaymentkit.listener.ProcessGoogleCallack;
import vng.com.gtsdk.gtpaymentkit.listener.QueryRewardItemListener;
import vng.com.gtsdk.gtpaymentkit.model.OrderEntity;

public class GoogleIABService implements PurchasesUpdatedListener {
    private static final String TAG = "GoogleIAPService: ";
    public static final int RC_REQUEST = 40001;
    private PaymentInfo paymentInfo;
    private GoogleInappInitCallback initCallback;
    private ProcessGoogleCallack callack;
    private QueryRewardItemListener queryRewardItemListener;
    /**
     * Created by init and set to null by destroy; every asynchronous callback checks it for null
     * to detect that the service was torn down.
     */
    private BillingClient billingClient;
    private SkuDetails mSkuDetails = null;
    /**
     * Filled by the SKU details query and read again only after the history and consumption steps
     * finish, because those steps run in between.
     */
    private List<SkuDetails> mSkuDetailsList = null;
    /**
     * Builds a new client that allows pending purchases and sends purchase updates to this
     * object's onPurchasesUpdated, overwriting any earlier client in the field. The connection
     * outcome goes to serviceInitListener.
     */
    public void init(final GoogelServiceInitListener serviceInitListener) {

        Utils.printLog(TAG + "initmIapHelper");
        billingClient = BillingClient.newBuilder(Utils.getActivity()).enablePendingPurchases().setListener(this).build();
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                Utils.printLog(TAG + "Setup finished.");

                // Any setup code other than OK is reported with the localized not-signed-in
                // message, whatever the actual cause.
                if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                    // Oh noes, there was a problem.
                    String message = Utils.getString(R.string.notSignInGooglePlay);
                    Utils.printLog(TAG + "Problem setting up in-app billing: " + message);
                    serviceInitListener.onError(message);
                    return;
                }
                // destroy may have run while the connection was being set up, so a success is
                // reported only if the client still exists.
                if (billingClient == null) {
                    Utils.printLog(TAG + "billingClient == null");
                    serviceInitListener.onError("billingClient == null");
                    return;
                }
                serviceInitListener.onSuccess();
            }

            @Override
            public void onBillingServiceDisconnected() {
                // This can fire after onBillingSetupFinished has already succeeded, so the same
                // listener may receive onError after onSuccess.
                serviceInitListener.onError("onBillingServiceDisconnected");
            }
        });

    }

    /**
     * paymentInfo and initCallback are stored before connecting because the asynchronous listeners
     * read both fields. A later call replaces them and the client.
     */
    public void startSetup(PaymentInfo paymentInfo, GoogleInappInitCallback inappInitCallback) {
        this.initCallback = inappInitCallback;
        this.paymentInfo = paymentInfo;
        init(new GoogelServiceInitListener() {

            @Override
            public void onSuccess() {
                Utils.printLog(TAG + "Starting setup.");
                Utils.printLog(TAG + "Setup successful. Querying inventory.");

                List<String> skuList = new ArrayList<>();
                // The query covers exactly one SKU, the item ID, as an INAPP product; the result
                // arrives in mGotInventoryListener.
                skuList.add(GoogleIABService.this.paymentInfo.getItemID());

                SkuDetailsParams.Builder skuDetailsParams = SkuDetailsParams.newBuilder();
                skuDetailsParams.setSkusList(skuList).setType(BillingClient.SkuType.INAPP);
                billingClient.querySkuDetailsAsync(skuDetailsParams.build(), mGotInventoryListener);
            }



            @Override
            public void onError(String message) {
                // A disconnection after a successful setup also arrives here, so onInitFail can
                // follow onInitSuccess.
                initCallback.onInitFail(new Error(message));
            }
        });
    }

    /**
     * The callback is stored before the flow launches because the result arrives later in
     * onPurchasesUpdated, not from this call.
     */
    public void startGGProcess(SkuDetails skuDetails, OrderEntity orderEntity, ProcessGoogleCallack processGoogleCallack) {
        this.callack = processGoogleCallack;
        launchPurchaseFlow(skuDetails, orderEntity);
    }



    public void launchPurchaseFlow(SkuDetails skuDetails, OrderEntity inappOrder) {
        // Retrieve a value for "skuDetails" by calling querySkuDetailsAsync().
        BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                .setSkuDetails(skuDetails)
                .setObfuscatedAccountId(String.valueOf(inappOrder.orderNumber))
                .build();
        billingClient.launchBillingFlow(Utils.getActivity(), flowParams);
    }

    /**
     * The caller's listener runs in both branches: if there is no client, it is called directly
     * with a default BillingResult and a null token.
     */
    public void consumeAsync(Purchase purchase, ConsumeResponseListener mConsumeFinishedListener) {
        if (billingClient != null) {
            ConsumeParams consumeParams =
                    ConsumeParams.newBuilder()
                            .setPurchaseToken(purchase.getPurchaseToken())
                            .build();

            billingClient.consumeAsync(consumeParams, mConsumeFinishedListener);
        }
        else {
            mConsumeFinishedListener.onConsumeResponse(new BillingResult(), null);
        }
    }


    /**
     * Reads the client's cached INAPP purchases synchronously and reports the first one whose
     * order ID and developer payload are both empty, or null if none matches. If there is no
     * client, the query fails with the network error message.
     */
    public void queryRewardItem(final QueryRewardItemListener queryRewardItemListener) {
        if (billingClient != null) {
            Purchase purchase = null;
            for (Purchase item : billingClient.queryPurchases(BillingClient.SkuType.INAPP).getPurchasesList()) {
                if (item.getOrderId().isEmpty() && item.getDeveloperPayload().isEmpty()) {
                    purchase = item;
                    break;
                }
            }

            queryRewardItemListener.onQuerySuccess(purchase);



        } else {
            queryRewardItemListener.onQueryFail(new Error(Utils.getString(R.string.networkErrorMessage)));
        }
    }

    // Listener that's called when the SKU details query finishes
    SkuDetailsResponseListener mGotInventoryListener = new SkuDetailsResponseListener() {
        // Handles the second setup step: it keeps the returned details and then checks purchase
        // history for the same item before setup can finish.
        @Override
        public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> list) {
            Utils.printLog(TAG + "Query inventory finished.");

            // Have we been disposed of in the meantime? If so, quit.
            if (billingClient == null) {
                // The service was destroyed while the query was running.
                initCallback.onInitFail(new Error("Query inventory fail"));
                return;
            }

            // Is it a failure?
            if (billingResult == null) {
                // Only a null result counts as a failure here. A non-null result with any response
                // code continues, and a null list keeps the previous mSkuDetailsList.
                initCallback.onInitFail(new Error(Utils.getString(R.string.networkErrorMessage)));
                Utils.printLog(TAG + "Failed to query inventory: " + billingClient);

                return;
            } else {
                if (list != null) {
                    mSkuDetailsList = list;
                    Log.i(TAG, "Query inventory was successful: " + mSkuDetailsList);
                }

                // A history record for the item is consumed first so the one-time product can be
                // bought again; mConsumeFinishedListener then finishes setup by calling
                // handleSkuDetail.
                billingClient.queryPurchaseHistoryAsync(BillingClient.SkuType.INAPP, new PurchaseHistoryResponseListener() {
                    @Override
                    public void onPurchaseHistoryResponse(BillingResult billingResult, List<PurchaseHistoryRecord> list) {

                        // If the history query fails, or no record matches, consumption is skipped
                        // and setup ends directly with the SKU details.
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                            PurchaseHistoryRecord purchaseHistoryRecord = getPurchase(list);


                            if (purchaseHistoryRecord != null) {
                                ConsumeParams consumeParams =
                                        ConsumeParams.newBuilder()
                                                .setPurchaseToken(purchaseHistoryRecord.getPurchaseToken())
                                                .build();

                                billingClient.consumeAsync(consumeParams, mConsumeFinishedListener);
                            } else {
                                handleSkuDetail(mSkuDetailsList);
                            }
                        } else {
                            handleSkuDetail(mSkuDetailsList);
                        }

                    }
                });


            }
        }


    };

    /**
     * Ends setup: it reports the details matching the item ID through onInitSuccess, or reports
     * onInitFail with the network message if none matches.
     */
    private void handleSkuDetail(List<SkuDetails> list) {
        mSkuDetails = getSkuDetails(list);
        if (mSkuDetails == null) {
            initCallback.onInitFail(new Error(Utils.getString(R.string.networkErrorMessage)));
        } else {
            initCallback.onInitSuccess(mSkuDetails);

        }
    }


    /**
     * Returns the first history record whose SKU equals the item ID, or null for a null or empty
     * list or when nothing matches.
     */
    private PurchaseHistoryRecord getPurchase(List<PurchaseHistoryRecord> list) {
        PurchaseHistoryRecord response = null;
        if (list != null && list.size() > 0) {
            for (PurchaseHistoryRecord purchase : list) {
                if (purchase.getSku().equals(paymentInfo.getItemID())) {
                    response = purchase;
                    break;
                }
            }
        }
        return response;
    }


    /**
     * Linear search for the item ID's details, returning the first match or null if none matches.
     */
    private SkuDetails getSkuDetails(List<SkuDetails> list) {
        SkuDetails response = null;
        for (SkuDetails skuDetails : list) {
            if (skuDetails.getSku().equals(paymentInfo.getItemID())) {
                response = skuDetails;
                break;
            }
        }
        return response;
    }

    // Callback for when a purchase is finished
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        // The billing library calls this for every purchase update on this client. Cancellation
        // maps to onCancel, an already-owned item maps to a failure, and any other response code
        // goes through the purchase list.
        Utils.printLog(TAG + "Purchase finished: "  + (billingResult != null? billingResult.toString() : "") + ", purchase: " + (purchases != null? TextUtils.join(", ", purchases):""));

        // if we were disposed of in the meantime, quit.
        if (billingClient == null) return;

        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
            callack.onCancel();
        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
            Utils.printLog(TAG + "Item already owner");
            // An already-owned item is reported with the generic network error message, not with a
            // dedicated message.
            callack.onFail(new Error(Utils.getString(R.string.networkErrorMessage)));
        } else {


            if (purchases != null) {
                Utils.printLog(TAG + "Purchase successful.");

                for (Purchase purchase : purchases) {

                    // Each entry is handled separately, so one update can trigger several
                    // callbacks. A PURCHASED entry for the item ID is consumed and reported as a
                    // success, a non-PURCHASED entry such as a pending one fails with the pending
                    // message, and a PURCHASED entry for another SKU is skipped.
                    if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                        if (purchase.getSku().equals(paymentInfo.getItemID())) {
                            ConsumeParams consumeParams =
                                    ConsumeParams.newBuilder()
                                            .setPurchaseToken(purchase.getPurchaseToken())
                                            .build();

                            billingClient.consumeAsync(consumeParams, new ConsumeResponseListener() {
                                @Override
                                public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
                                    Utils.printLog(TAG + "onConsumeFinished successful.");
                                }
                            });
                            // Success is reported right away, without waiting for the consumption;
                            // the consume listener above only logs its result.
                            callack.onSuccess(purchase);
                        }
                    } else {
                        callack.onFail(new Error(Utils.getString(R.string.productIsPending)));
                    }
                }
            } else {
                // A null purchase list is treated as "product not found".
                callack.onFail(new Error(Utils.getString(R.string.productNotFoundMessage)));
            }
        }
    }

    // Ends the billing connection and releases the client.
    public void destroy() {
        // Ends the connection and nulls the client. Afterwards onPurchasesUpdated and the consume
        // listener return silently, while the inventory listener reports a failure; startSetup
        // must run again before further use.
        Utils.printLog(TAG + "Destroying helper.");
        if (billingClient != null) {
            billingClient.endConnection();
            billingClient = null;
        }
    }

    /**
     * Finishes setup after a history record is consumed. Both the OK and the error outcome lead to
     * handleSkuDetail, so a failed consumption is only logged and does not block setup.
     */
    ConsumeResponseListener mConsumeFinishedListener =
            new ConsumeResponseListener() {
                @Override
                public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
                    Utils.printLog(TAG + "Consumption finished. billingResult: " + billingResult + ", purchaseToken: " + purchaseToken + ", errorCode: " + billingResult.getResponseCode());
                    // Nothing is reported once destroy has cleared the client.
                    if (billingClient == null) return;
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        handleSkuDetail(mSkuDetailsList);

                    } else {
                        handleSkuDetail(mSkuDetailsList);
                        Utils.printLog(TAG + "Error code: " + billingResult.getResponseCode() + " Error while consuming: " + billingResult);
                    }

                    Utils.printLog(TAG + "End consumption flow.");
                }
            };


    /**
     * Receives the result of init's connection attempt; onError can arrive after onSuccess if the
     * service disconnects later.
     */
    public interface GoogelServiceInitListener {
        void onSuccess();

        void onError(String message);
    }
}
