/*
 * Wraps one private SharedPreferences file, named after the package name plus ".android_adjust",
 * for storing strings, and reports whether the app is marked debuggable; reads and writes fall
 * back quietly when the Context is null.
 */
package com.appsflyer.adjust;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;

@SuppressLint("ApplySharedPref")
public class SharedPrefs {
    private static SharedPreferences prefs;

    /**
     * Opens the file lazily and caches it; synchronized so concurrent first calls share one
     * instance, and later calls ignore their context.
     */
    private synchronized static SharedPreferences getPreferences(Context context) {

        if (prefs == null) {
            prefs = context.getSharedPreferences(context.getPackageName() + ".android_adjust", Context.MODE_PRIVATE);
        }

        return prefs;
    }

    public static boolean isDebuggable(Context context) {
        ApplicationInfo applicationInfo = context.getApplicationInfo();
        int appFlags = applicationInfo.flags;
        // Tests the FLAG_DEBUGGABLE bit in the application's flags bitmask.
        return ((appFlags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
    }

    public static void saveString(Context context, String key, String value) {

        if (context == null) { return; }

        SharedPreferences preferences = getPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        // commit writes synchronously, so the value is stored when this returns, but it blocks the
        // calling thread.
        editor.putString(key, value).commit();

    }

    public static String loadString(Context context, String key, String dflt) {

        if (context == null) { return dflt; }

        SharedPreferences preferences = getPreferences(context);

        return preferences.getString(key, dflt);
    }

}
