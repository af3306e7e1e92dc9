/*
 * Reads the active network through ConnectivityManager. A null context, a missing service and no
 * active network all count as no network, so availability is false and the type is -1. isValidUid
 * accepts only non-empty, all-digit strings: "12345" passes, while "12a" and "" fail.
 */
package utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import app.utils.DeviceUtils;

public class NetworkUtils {

    private static NetworkInfo activeNetwork(Context context) {
        ConnectivityManager cm = context == null ? null
                : (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected();
    }

    /** The active network's type, or -1 without one. */
    public static int getNetworkType(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info == null ? -1 : info.getType();
    }

    /** Stands for the uid while the account has none: the device's secure id. */
    public static String getFallbackUid() {
        return DeviceUtils.getSecureId();
    }

    public static boolean isValidUid(String uid) {
        // TextUtils.isDigitsOnly alone passes an empty string, so the emptiness check is needed.
        return !TextUtils.isEmpty(uid) && TextUtils.isDigitsOnly(uid);
    }
}
