package vng.com.gtsdk.core.helper;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import vng.com.gtsdk.core.MainActivity;
import vng.com.gtsdk.core.enums.Store;
import vng.com.gtsdk.core.model.ModelInfo;
import vng.com.gtsdk.core.view.GTDialog;

/**
 * The SDK's shared helpers: the activity and settings that GTSDK.INIT hands over, saved values,
 * strings and alerts.
 */
public class Utils {
    private static final String TAG = "GTSDK";
    private static final String PREFERENCES = "GTSDK";
    /**
     * Fallback so getRootURL has a URL before init or when the config has no "rootURL".
     */
    private static final String DEFAULT_ROOT_URL = "http://127.0.0.1/";

    // Languages that default to "en".
    public static final List<String> lang = Arrays.asList("en");

    private static Activity activity;
    /**
     * Starts empty rather than null, so the getters return their defaults before init instead of
     * throwing.
     */
    private static JSONObject config = new JSONObject();

    /**
     * The activity is kept even when the config text is not JSON.
     */
    public static void init(Activity activity, String config) throws JSONException {
        Utils.activity = activity;
        // On a JSONException the previous config stays in place.
        Utils.config = new JSONObject(config);
    }

    /**
     * MainActivity while it lives, else the activity GTSDK.INIT was given.
     */
    public static Activity getActivity() {
        if (MainActivity.currentActivity != null) {
            return MainActivity.currentActivity;
        }
        return activity;
    }

    private static PackageInfo getPackageInfo() throws PackageManager.NameNotFoundException {
        // Needs init or a live MainActivity. The callers catch only NameNotFoundException.
        return getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
    }

    /**
     * "" when the app has none.
     */
    public static String getAppVersionName() {
        try {
            String versionName = getPackageInfo().versionName;
            return versionName == null ? "" : versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static String getAppVersionCode() {
        try {
            return String.valueOf(getPackageInfo().versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /**
     * Rethrows unchecked; a checked exception is wrapped in a RuntimeException.
     */
    public static void throwException(Exception e) {
        // Unchecked exceptions pass through as they are, so callers still see the original type.
        if (e instanceof RuntimeException) {
            throw (RuntimeException) e;
        }
        throw new RuntimeException(e);
    }

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    /**
     * Builds the class through its (String) constructor from the saved JSON; null when nothing is
     * saved under the key.
     */
    public static Object loadModel(Context context, String key, Class<?> modelClass) {
        String json = getPreferences(context).getString(key, null);
        if (json == null) {
            return null;
        }
        try {
            // A constructor that throws arrives here wrapped in InvocationTargetException. That is
            // checked, so it is rethrown as RuntimeException(InvocationTargetException(cause)).
            return modelClass.getConstructor(String.class).newInstance(json);
        } catch (Exception e) {
            throwException(e);
            // Java cannot see that throwException never returns, so this line is required.
            return null;
        }
    }

    public static Object loadModel(String key, Class<?> modelClass) {
        return loadModel(getActivity(), key, modelClass);
    }

    /**
     * Stored as a plain string under the key, so loadModel and loadString read the same entry.
     */
    public static void saveModel(ModelInfo model, String key) {
        saveString(model.toJson(), key);
    }

    public static void removeModel(String key) {
        // apply changes memory at once and writes to disk later, so a read right after sees the
        // change.
        getPreferences(getActivity()).edit().remove(key).apply();
    }

    /**
     * 0 when nothing is saved.
     */
    public static int loadInt(String key) {
        return getPreferences(getActivity()).getInt(key, 0);
    }

    public static void saveInt(int value, String key) {
        getPreferences(getActivity()).edit().putInt(key, value).apply();
    }

    /**
     * null when nothing is saved.
     */
    public static String loadString(String key) {
        return getPreferences(getActivity()).getString(key, null);
    }

    public static void saveString(String value, String key) {
        getPreferences(getActivity()).edit().putString(key, value).apply();
    }

    public static void printLog(String message) {
        Log.d(TAG, message);
    }

    public static String getString(int resId, Object... args) {
        // args fill the resource's format placeholders as in String.format.
        return getActivity().getString(resId, args);
    }

    /**
     * Never null: Request builds Retrofit from it when its class loads, maybe before INIT.
     */
    public static String getRootURL() {
        return config.optString("rootURL", DEFAULT_ROOT_URL);
    }

    /**
     * This and the URL getters below return "" when the key is absent or init has not run.
     */
    public static String getUserURL() {
        return config.optString("userURL");
    }

    public static String getBillingURL() {
        return config.optString("billingURL");
    }

    public static String getPromoURL() {
        return config.optString("promoURL");
    }

    /**
     * "" when no support page is set.
     */
    public static String getSupportURL() {
        return config.optString("supportURL");
    }

    /**
     * Seconds since the epoch.
     */
    public static String getTimeStamp() {
        // Integer division drops the milliseconds: 1234567890123 ms gives "1234567890".
        return String.valueOf(System.currentTimeMillis() / 1000);
    }

    public static void showAlert(String message, int okResId, GTDialog.GTDialogAction action) {
        showAlert(null, message, getString(okResId), action);
    }

    /**
     * Callable from any thread: the alert is shown on the UI thread.
     */
    public static void showAlert(final String title, final String message, final String ok, final GTDialog.GTDialogAction action) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // getActivity() is read when the post runs, not when showAlert is called.
                GTDialog.show(getActivity(), title, message, ok, action);
            }
        });
    }

    public static Store getStore() {
        // Always GOOGLE_PLAY, the only Store constant.
        return Store.GOOGLE_PLAY;
    }

    /**
     * The config's "language", else the device locale's.
     */
    public static String getUserLanguage() {
        return config.optString("language", Locale.getDefault().getLanguage());
    }
}
