/*
 * Turns game events into AppsFlyer in-app events. Each named method picks an AppsFlyer event type
 * or a fixed custom name and passes its values to send, which writes them to the debug log before
 * calling AppsFlyerLib.logEvent. One lazily created instance holds the activity set by sendEvent,
 * and send uses it as the event context.
 */
package vng.com.gtsdk.core.analytic;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.appsflyer.AFInAppEventParameterName;
import com.appsflyer.AFInAppEventType;
import com.appsflyer.AppsFlyerLib;

import java.util.HashMap;
import java.util.Map;

import vng.com.gtsdk.core.helper.Utils;

/**
 * Game analytics: every event is logged and sent to AppsFlyer, its bundle values as the event
 * values.
 */
public class GTAnalytics {
    private static GTAnalytics instance;
    /**
     * Stays set until the next sendEvent, so later events reached through getInstance() reuse it;
     * while it is null, send falls back to Utils.getActivity().
     */
    private Activity activity;

    public static GTAnalytics getInstance() {
        if (instance == null) {
            instance = new GTAnalytics();
        }
        return instance;
    }

    /**
     * The events that follow go out with this activity as their context.
     */
    public static GTAnalytics sendEvent(Activity activity) {
        getInstance().activity = activity;
        // Never null here, since getInstance() has just created it if needed; returning it lets
        // calls chain, as in sendEvent(activity).login(bundle).
        return instance;
    }

    public void login(Bundle bundle) {
        customEvent(AFInAppEventType.LOGIN, bundle);
    }

    public void joinGroup(Bundle bundle) {
        customEvent("join_group", bundle);
    }

    public void levelUp(Bundle bundle) {
        customEvent(AFInAppEventType.LEVEL_ACHIEVED, bundle);
    }

    public void spendVirtualCurrency(Bundle bundle) {
        customEvent(AFInAppEventType.SPENT_CREDIT, bundle);
    }

    public void earnVirtualCurrency(Bundle bundle) {
        customEvent("earn_virtual_currency", bundle);
    }

    public void tutorialBegin(Bundle bundle) {
        customEvent("tutorial_begin", bundle);
    }

    public void tutorialComplete(Bundle bundle) {
        customEvent(AFInAppEventType.TUTORIAL_COMPLETION, bundle);
    }

    public void customEvent(String name, Bundle bundle) {
        Map<String, Object> values = new HashMap<>();
        // A null bundle throws NullPointerException here; an empty bundle still sends the event,
        // with an empty map.
        for (String key : bundle.keySet()) {
            // Values keep their boxed types, so an int extra reaches AppsFlyer as an Integer and
            // not as text.
            values.put(key, bundle.get(key));
        }
        send(name, values);
    }

    /**
     * Sent as price, not revenue: Tracker already reports the purchase's revenue.
     */
    public void facebookEventPurchased(String itemID, Double price, String currency) {
        send("facebook_purchased", itemValues(itemID, price, currency));
    }

    public void facebookEventInitiatedCheckout(String itemID, Double price, String currency) {
        send(AFInAppEventType.INITIATED_CHECKOUT, itemValues(itemID, price, currency));
    }

    /**
     * Null arguments are stored as null entries, since HashMap allows them.
     */
    private static Map<String, Object> itemValues(String itemID, Double price, String currency) {
        Map<String, Object> values = new HashMap<>();
        values.put(AFInAppEventParameterName.CONTENT_ID, itemID);
        values.put(AFInAppEventParameterName.PRICE, price);
        values.put(AFInAppEventParameterName.CURRENCY, currency);
        return values;
    }

    private void send(String name, Map<String, Object> values) {
        Utils.printLog("GTAnalytics event " + name + ": " + values);
        // For example, with no sendEvent call yet, the event goes out with whatever
        // Utils.getActivity() returns, MainActivity.currentActivity first.
        Context context = activity != null ? activity : Utils.getActivity();
        AppsFlyerLib.getInstance().logEvent(context, name, values);
    }
}
