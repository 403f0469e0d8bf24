/*
 * Forwards debug messages to android.util.Log.d, unchanged.
 */
package vng.com.gtsdk.core.helper;

public class Log {
    public static void d(String tag, String message) {
        android.util.Log.d(tag, message);
    }
}
