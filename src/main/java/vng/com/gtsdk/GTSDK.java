/*
 * Starts the SDK from a JSON asset, then serves the current user, the version, the SDK screen's
 * loading dialog and closing, and a customer support page opened in another app. INIT must succeed
 * before the rest: gameInfo stays null until it does, and showCustomerSuppport reads it along with
 * the support URL from Utils. The shared instance holds gameInfo, and MainActivity.currentActivity
 * links the instance methods to the open SDK screen.
 */
package vng.com.gtsdk;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.appsflyer.AppsFlyerLib;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.json.JSONArray;

import vng.com.gtsdk.core.MainActivity;
import vng.com.gtsdk.core.customersupport.CustomerSupportListener;
import vng.com.gtsdk.core.helper.Utils;
import vng.com.gtsdk.core.model.CustomerSupportInfo;
import vng.com.gtsdk.core.model.GameInfo;
import vng.com.gtsdk.core.model.UserInfo;

/**
 * The SDK's entry: INIT reads the game's config, then the other managers can run.
 */
public class GTSDK {
    private static final String CONFIG_FILE = "gtsdk_config.json";
    /**
     * The code passed to onFail when the config cannot be read or parsed.
     */
    private static final int CONFIG_ERROR = -1;
    /**
     * Returned by getVersion as it is.
     */
    private static final String VERSION = "1.2.3";

    /**
     * Created when the class loads; its gameInfo stays null until INIT succeeds.
     */
    public static final GTSDK shared = new GTSDK();
    public GameInfo gameInfo;

    public interface GTSDKListener {
        void onFail(int code, String msg);

        void onComplete();
    }

    /**
     * Reads the asset gtsdk_config.json into gameInfo and the URL settings, registers the social
     * kits named in the list and in the config's "modules", and starts AppsFlyer when the config
     * has a dev key.
     */
    public static void INIT(Activity activity, ArrayList<String> modules, GTSDKListener listener) {
        try {
            StringBuilder json = new StringBuilder();
            BufferedReader reader = new BufferedReader(new InputStreamReader(activity.getAssets().open(CONFIG_FILE), "UTF-8"));
            String line;
            while ((line = reader.readLine()) != null) {
                // Lines are rejoined with '\n', so the text given to Utils.init and GameInfo keeps
                // its line breaks.
                json.append(line).append('\n');
            }
            reader.close();
            // Both parse the same text. If either throws, the catch reports the failure and INIT
            // returns before any kit is registered or onComplete is sent.
            Utils.init(activity, json.toString());
            shared.gameInfo = new GameInfo(json.toString());
        } catch (Exception e) {
            listener.onFail(CONFIG_ERROR, "Cannot read " + CONFIG_FILE + ": " + e.getMessage());
            return;
        }

        // Names from the argument are registered first, then those from the config. A name found
        // in both is built twice, and the second instance replaces the first in the map.
        for (String module : modules) {
            GTSocialManager.shared.register(module);
        }
        JSONArray configModules = shared.gameInfo.modules;
        // When gameInfo.modules is null, only the names from the argument are registered.
        if (configModules != null) {
            for (int i = 0; i < configModules.length(); i++) {
                GTSocialManager.shared.register(configModules.optString(i));
            }
        }

        String devKey = shared.gameInfo.appsFlyerDevKey;
        // AppsFlyer starts only with a non-empty dev key. Without one, INIT still completes.
        if (!TextUtils.isEmpty(devKey)) {
            AppsFlyerLib.getInstance().init(devKey, null, activity.getApplicationContext());
            AppsFlyerLib.getInstance().start(activity);
        }
        // Reached only after a successful read, so each INIT call sends exactly one of onFail or
        // onComplete.
        listener.onComplete();
    }

    public static UserInfo currentUserInfo() {
        // Returns null when no user is saved.
        return UserInfo.currentUser();
    }

    public static String getVersion() {
        return VERSION;
    }

    public void hideHud() {
        // Does nothing when no SDK screen is alive.
        if (MainActivity.currentActivity != null) {
            MainActivity.currentActivity.hideHub();
        }
    }

    public void close() {
        if (MainActivity.currentActivity != null) {
            MainActivity.currentActivity.finish();
        }
    }

    /**
     * Opens the config's support page with the role's fields and the game and user ids as query.
     */
    public static void showCustomerSuppport(Activity activity, CustomerSupportInfo info, CustomerSupportListener listener) {
        String supportURL = Utils.getSupportURL();
        // Reports through onError and opens nothing when no support URL is set.
        if (TextUtils.isEmpty(supportURL)) {
            listener.onError(new Error("No customer support page is set."));
            return;
        }
        UserInfo userInfo = currentUserInfo();
        // Without a logged-in user, userID is sent as an empty value rather than being left out.
        Uri uri = Uri.parse(supportURL).buildUpon()
                .appendQueryParameter("gameID", shared.gameInfo.gameID)
                .appendQueryParameter("userID", userInfo != null ? userInfo.userId : "")
                .appendQueryParameter("roleName", info.roleName)
                .appendQueryParameter("level", info.level)
                .appendQueryParameter("guild", info.guild)
                .appendQueryParameter("serverId", info.serverId)
                .appendQueryParameter("content", info.content)
                .build();
        try {
            // ACTION_VIEW hands the page to another app. If none can take it, the error goes to
            // onError and onComplete is not sent.
            activity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
        } catch (ActivityNotFoundException e) {
            listener.onError(new Error(e.getMessage()));
            return;
        }
        // Sent once the page has been handed off, not when the user leaves it.
        listener.onComplete();
    }
}
