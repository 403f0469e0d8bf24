/*
 * Holds one receipt awaiting server verification, with its due time and retry count, and compares
 * receipts by due time so sorting puts the earliest first. The constructor makes a receipt due now
 * with count -1. Each update() raises the count and moves the due time later by the TimeVerify
 * delay for that count. updateParams() refreshes the timestamp and signature in the parameter map
 * before a resend.
 */
package vng.com.gtsdk.gtpaymentkit.model;

import com.google.gson.annotations.SerializedName;

import java.util.HashMap;

import vng.com.gtsdk.core.helper.Utils;
import vng.com.gtsdk.core.model.ModelInfo;
import vng.com.gtsdk.gtpaymentkit.adapter.PaymentAdapter;

public class ReceiptVerifyInfo extends ModelInfo implements Comparable<ReceiptVerifyInfo> {
    @SerializedName("timeCallVerify")
    private long timeCallVerify;
    @SerializedName("countVerified")
    private int countVerified;
    /**
     * The same map object the caller passed in, not a copy, so updateParams changes it in place.
     */
    @SerializedName("receiptParams")
    private HashMap<String, String> receiptParams;

    public ReceiptVerifyInfo(HashMap<String, String> receiptParams) {
        this.timeCallVerify = Long.valueOf(Utils.getTimeStamp());
        // -1 means never retried; the first update() moves it to 0, which has no delay entry, so
        // the due time stays unchanged.
        this.countVerified = -1;
        this.receiptParams = receiptParams;
    }

    public long getTimeUpdate() {
        return timeCallVerify;
    }

    public void update() {
        // Delays add onto the previous due time, not the current clock: once the count has passed
        // 1 and 2, the due time is the start plus 10 plus 60. Counts above 6 get -1 and leave the
        // time as it is.
        long timeoffset = TimeVerify.getTime(++countVerified);
        if (timeoffset >= 0) {
            timeCallVerify = timeCallVerify + timeoffset;
        }
    }

    public int getCountVerified() {
        return countVerified;
    }

    public HashMap<String, String> getReceiptParams() {
        return receiptParams;
    }

    public void updateParams() {
        // ts is stored before sig is built, so buildSig sees the new timestamp.
        receiptParams.put("ts", Utils.getTimeStamp());
        receiptParams.put("sig", PaymentAdapter.buildSig(receiptParams));
    }

    public String getSkuID() {
        return receiptParams.get("productID");
    }

    @Override
    public int compareTo(ReceiptVerifyInfo o) {
        if (this.getTimeUpdate() == o.getTimeUpdate())
            return 0;
        else if (this.getTimeUpdate() > o.getTimeUpdate())
            return 1;
        else
            return -1;
    }

    @Override
    public String toJson() {
        // Numbers are quoted, and the map is written as its toString text inside a string value
        // rather than as a nested object.
        return "{" +
                "\"countVerified\":\"" + countVerified + "\"" +
                ",\"timeCallVerify\":\"" + timeCallVerify + "\"" +
                ",\"receiptParams\":\"" + receiptParams.toString() + "\"" +
                '}';
    }

    public static class TimeVerify {
        // After verify fail, we resend request after :
        public static final int FirstTimes = 1;
        public static final long FirstTimeCallVerify = 10; // 10s

        public static final int SecondTimes = 2;
        public static final long SecondTimeCallVerify = 60;     // 1m

        public static final int ThirdTimes = 3;
        public static final long ThirdTimeCallVerify = 900;     // 15m

        public static final int FourthTimes = 4;
        public static final long FourthTimeCallVerify = 3600;   // 1h

        public static final int FifththTimes = 5;
        public static final long FifththTimeCallVerify = 10800; // 3h

        public static final int SixthTimes = 6;
        public static final long SixthTimeCallVerify = 43200;   // 12h


        /**
         * Maps attempts 1 through 6 to their delay; any other count, 0 included, returns -1, which
         * update() treats as no delay.
         */
        public static long getTime(int times) {
            switch (times) {
                case FirstTimes:
                    return FirstTimeCallVerify;
                case SecondTimes:
                    return SecondTimeCallVerify;
                case ThirdTimes:
                    return ThirdTimeCallVerify;
                case FourthTimes:
                    return FourthTimeCallVerify;
                case FifththTimes:
                    return FifththTimeCallVerify;
                case SixthTimes:
                    return SixthTimeCallVerify;
                default:
                    return -1;
            }
        }
    }

}
