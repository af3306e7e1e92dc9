/*
 * Static helpers around a private SharedPreferences file named after the package with an
 * .android_publish suffix, plus package queries for the debuggable flag and the version code. The
 * preferences object is opened lazily once and cached for the process. The put and get methods
 * treat a null context as a no-op and return the default.
 */
package com.appsflyer.publish;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

@SuppressLint({"ApplySharedPref"})
public class PublishPrefs {
   private static SharedPreferences prefs;

   // synchronized so concurrent first callers open the file only once. Later calls ignore their
   // context and reuse the cached instance.
   private static synchronized SharedPreferences getPrefs(Context context) {
      if (prefs == null) {
         prefs = context.getSharedPreferences(context.getPackageName() + ".android_publish", Context.MODE_PRIVATE);
      }

      return prefs;
   }

   public static boolean isDebuggable(Context context) {
      return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
   }

   public static int getVersionCode(Context context) {
      // From Android P on, the long version code is read. Either code is turned into a String and
      // parsed back as an int.
      String version = Build.VERSION.SDK_INT >= Build.VERSION_CODES.P ? String.valueOf(getPackageInfo(context).getLongVersionCode()) : String.valueOf(getPackageInfo(context).versionCode);
      return Integer.parseInt(version);
   }

   public static PackageInfo getPackageInfo(Context context) {
      PackageManager pm = context.getPackageManager();
      PackageInfo pi = null;

      try {
         pi = pm.getPackageInfo(context.getPackageName(), 0);
      } catch (PackageManager.NameNotFoundException e) {
         e.printStackTrace();
      }

      return pi;
   }

   public static void putInt(Context context, String key, int value) {
      if (context != null) {
         // commit writes synchronously, which is why the ApplySharedPref lint warning is
         // suppressed on the class.
         getPrefs(context).edit().putInt(key, value).commit();
      }
   }

   public static int getInt(Context context, String key, int def) {
      return context == null ? def : getPrefs(context).getInt(key, def);
   }
}
