package vng.com.gtsdk.gtpaymentkit.task;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Timer;
import java.util.TimerTask;

import vng.com.gtsdk.core.helper.Log;
import vng.com.gtsdk.core.helper.Utils;
import vng.com.gtsdk.gtpaymentkit.adapter.PaymentAdapter;
import vng.com.gtsdk.gtpaymentkit.listener.VerifyCallback;
import vng.com.gtsdk.gtpaymentkit.model.ReceiptVerifyInfo;

/**
 * Singleton queue of receipts pending verification, persisted as JSON and driven by a Timer. The
 * queue is shared by the timer, verify and caller threads, so every method that touches it holds
 * this object's lock.
 */
public class VerifyTask {
    private static VerifyTask instance;
    PaymentAdapter paymentAdapter;
    private ArrayList<ReceiptVerifyInfo> mapPurchase;
    // Receipts whose verify call is in flight: out of the queue, but still saved with it.
    private ArrayList<ReceiptVerifyInfo> verifying = new ArrayList<>();
    private Timer timer;
    public static final String TAB_IAPVERIFY = "TAB_IAPVERIFY";
    private static final String GT_VERIFY_DATA = "gtverifydata";

    /**
     * Only the first call's adapter is kept; later arguments are ignored.
     */
    public static VerifyTask getInstance(PaymentAdapter paymentAdapter) {
        if (instance == null) {
            instance = new VerifyTask(paymentAdapter);
        }
        return instance;
    }


    public VerifyTask(PaymentAdapter paymentAdapter) {
        Log.d(TAB_IAPVERIFY, "INIT");
        this.paymentAdapter = paymentAdapter;
        mapPurchase = new ArrayList<>();
        // Restores receipts saved by an earlier run so pending verifies continue after a restart.
        String savedVerify = Utils.loadString(GT_VERIFY_DATA);
        if (savedVerify != null) {
            Type type = new TypeToken<ArrayList<ReceiptVerifyInfo>>() {
            }.getType();
            mapPurchase = new Gson().fromJson(savedVerify, type);
            Log.d(TAB_IAPVERIFY, "get Data : + " + savedVerify);
        }
    }

    /**
     * Writes the whole queue, with the receipts still being verified, to storage; call after every
     * change so a restart sees the same set.
     */
    public synchronized void updateLocalData() {
        Log.d(TAB_IAPVERIFY, "UpdateLocalData with record numbers  is " + mapPurchase.size());
        Gson gson = new Gson();
        if (mapPurchase != null) {
            ArrayList<ReceiptVerifyInfo> saved = new ArrayList<>(mapPurchase);
            saved.addAll(verifying);
            Utils.saveString(gson.toJson(saved), GT_VERIFY_DATA);
        }
    }

    /**
     * Ends a receipt's verify call: it is no longer saved unless a retry queued it again (then
     * addPurchase has already moved and saved it, and nothing is written here).
     */
    private synchronized void endVerify(ReceiptVerifyInfo info) {
        if (verifying.remove(info)) {
            updateLocalData();
        }
    }

    /**
     * Persists before start() so the new receipt survives even if scheduling fails. A failed
     * receipt that is queued again moves here from the in-flight list.
     */
    public synchronized void addPurchase(ReceiptVerifyInfo receiptVerifyInfo) {
        Log.d(TAB_IAPVERIFY, "Add new purrchase : " + receiptVerifyInfo.toJson());
        verifying.remove(receiptVerifyInfo);
        mapPurchase.add(receiptVerifyInfo);
        updateLocalData();
        start();
    }

    /**
     * Reschedules from scratch: anything due now runs at once, else one task fires when the
     * earliest receipt comes due.
     */
    public synchronized void start() {
        Log.d(TAB_IAPVERIFY, "sTART");
        if (mapPurchase.size() > 0) {
            Log.d(TAB_IAPVERIFY, "sTART with " + mapPurchase.size());
            // Sorting first makes index 0 the earliest due receipt for the delay below.
            Collections.sort(mapPurchase);
            ArrayList<ReceiptVerifyInfo> listPurchaseVerify = new ArrayList<>();
            long timeNow = Long.valueOf(Utils.getTimeStamp());
            for (ReceiptVerifyInfo p : mapPurchase) {
                if (timeNow >= p.getTimeUpdate()) {
                    listPurchaseVerify.add(p);
                }
            }

            // reset timer
            if (timer != null) {
                timer.cancel();
                timer.purge();
                timer = null;
            }
            timer = new Timer();
            ProcessTimer timerTask = new ProcessTimer();

            if (listPurchaseVerify.size() > 0) {
                Log.d(TAB_IAPVERIFY, "starting now");
                timerTask.addPurchased(listPurchaseVerify);
                timer.schedule(timerTask, 0);
            } else {
                Log.d(TAB_IAPVERIFY, "start after :" + String.valueOf((mapPurchase.get(0).getTimeUpdate() - timeNow) * 1000));

                // Due times are in seconds and Timer wants milliseconds, e.g. due 30s from now
                // gives 30000.
                timer.schedule(timerTask, (mapPurchase.get(0).getTimeUpdate() - timeNow) * 1000);
            }
        } else {
            // With nothing queued the timer is dropped, so nothing fires until addPurchase.
            if (timer != null) {
                timer.cancel();
                timer.purge();
                timer = null;
            }
        }
    }


    /**
     * True while a receipt for this product is still queued, i.e. not yet verified.
     */
    public synchronized boolean isIteamHasNotVerified(String productID) {
        if (mapPurchase != null) {
            for (ReceiptVerifyInfo p : mapPurchase) {
                String rpID = p.getReceiptParams().get("productID");
                if (rpID.equals(productID)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Timer task that verifies one batch of due receipts off the timer thread.
     */
    class ProcessTimer extends TimerTask {

        private ArrayList<ReceiptVerifyInfo> listPurchaseVerify;

        public ProcessTimer() {
            listPurchaseVerify = new ArrayList<>();
        }

        public void addPurchased(ArrayList<ReceiptVerifyInfo> listPurchaseVerify) {
            this.listPurchaseVerify = listPurchaseVerify;
        }

        @Override
        public void run() {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    if (listPurchaseVerify.size() > 0) {
                        Log.d(TAB_IAPVERIFY, "listPurchaseVerify =" + listPurchaseVerify.size());

                        for (final ReceiptVerifyInfo info : listPurchaseVerify) {
                            // Moved from the queue to the in-flight list before verifying, so a
                            // restart meanwhile verifies it again; a failed verify re-adds it
                            // through addPurchase with a later due time.
                            synchronized (instance) {
                                instance.mapPurchase.remove(info);
                                instance.verifying.add(info);
                            }
                            Log.d(TAB_IAPVERIFY, "remove .  mapPucharsed  =  " + String.valueOf(instance.mapPurchase.size()));
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    instance.paymentAdapter.verifyProcess(info, new VerifyCallback() {
                                        @Override
                                        public void onVerifySuccess() {
                                            Log.d(TAB_IAPVERIFY, "Verify " + info.getSkuID() + " Success :  " + info.getTimeUpdate() + " count : " + String.valueOf(info.getCountVerified()));
                                            endVerify(info);
                                        }

                                        @Override
                                        public void onVerifyFail(ReceiptVerifyInfo receiptVerifyInfo, String errorMsg) {
                                            Log.d(TAB_IAPVERIFY, "Verify " + info.getSkuID() + " Fail");
                                            Log.d(TAB_IAPVERIFY, "Fail with count" + info.getCountVerified());
                                            if (receiptVerifyInfo != null) {
                                                receiptVerifyInfo.update();
                                                Log.d(TAB_IAPVERIFY, "reset Add again for " + receiptVerifyInfo.getCountVerified() + " Fail");
                                                // Retries stop after the sixth attempt, matching the
                                                // six TimeVerify steps.
                                                if (receiptVerifyInfo.getCountVerified() <= 5) {
                                                    Log.d(TAB_IAPVERIFY, "reset Add again for " + receiptVerifyInfo.getCountVerified() + " Fail");
                                                    addPurchase(receiptVerifyInfo);
                                                }
                                            }
                                            endVerify(info);
                                        }
                                    });
                                }
                            }).start();
                        }
                    }
                    // The moved receipts are still saved, so only rescheduling is left: for
                    // whatever is still pending.
                    instance.start();
                }
            }).start();
        }

        @Override
        public boolean cancel() {
            return super.cancel();
        }
    }
}
