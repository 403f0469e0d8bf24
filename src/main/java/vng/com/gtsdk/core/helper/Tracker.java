/*
 * Builds one AppsFlyer purchase event from the store's values, all passed as strings, logs the map
 * and sends it with the given activity as context. Null arguments go into the map as null entries.
 */
package vng.com.gtsdk.core.helper;

import android.app.Activity;

import com.appsflyer.AFInAppEventParameterName;
import com.appsflyer.AFInAppEventType;
import com.appsflyer.AppsFlyerLib;

import java.util.HashMap;
import java.util.Map;

/**
 * Sends the store purchase to AppsFlyer.
 */
public class Tracker {

    /**
     * price is the store's display price, amount the whole-unit revenue.
     */
    public static void SendAFLogTracking(Activity activity, String price, String amount, String paymentType, String itemID, String currency) {
        Map<String, Object> values = new HashMap<>();
        values.put(AFInAppEventParameterName.PRICE, price);
        // AppsFlyer reports revenue from this key, so the figure comes from amount and not from
        // the display price; GTAnalytics' purchase event sends only price so as not to count it
        // twice.
        values.put(AFInAppEventParameterName.REVENUE, amount);
        values.put(AFInAppEventParameterName.CONTENT_TYPE, paymentType);
        values.put(AFInAppEventParameterName.CONTENT_ID, itemID);
        values.put(AFInAppEventParameterName.CURRENCY, currency);
        Utils.printLog("Tracker " + AFInAppEventType.PURCHASE + ": " + values);
        AppsFlyerLib.getInstance().logEvent(activity, AFInAppEventType.PURCHASE, values);
    }
}
