/*
 * Static helpers that read facts about the running app and the system from a Context: the APK's
 * zip comment, OS release, default locale language, version name and code, package name and the
 * debuggable flag. getVersionName and getVersionCode both obtain their PackageInfo through
 * getPackageInfo, and getPackageName depends on isDebug.
 */
package app.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import crypto.StringCrypto;

import java.io.File;
import java.io.IOException;
import java.util.Locale;
import java.util.zip.ZipFile;

public class AppInfoUtils
{
    /**
     * Opens the installed APK at the package code path as a zip archive and returns its archive
     * comment. Below KITKAT, or when opening the archive throws IOException, it returns the
     * decrypted fallback value instead.
     */
    public static String getApkComment(Context context)
    {
        File apkFile = new File(context.getPackageCodePath());
        try
        {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
            {
                // try-with-resources closes the ZipFile even on the early return of the comment.
                try (ZipFile zip = new ZipFile(apkFile))
                {
                    return zip.getComment();
                }
            }
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        return StringCrypto.decrypt(new byte[]{}, "");
    }
    public static String getSystemVersion()
    {
        return Build.VERSION.RELEASE;
    }

    public static String getLanguage()
    {
        return Locale.getDefault().getLanguage();
    }

    public static String getVersionName(Context context)
    {
        return getPackageInfo(context).versionName;
    }

    /**
     * On P and above the long version code is read, otherwise the deprecated int field; either way
     * the value must fit in an int for Integer.parseInt to succeed.
     */
    public static int getVersionCode(Context context)
    {
        String versionCode;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
        {
            versionCode = String.valueOf(getPackageInfo(context).getLongVersionCode());
        }
        else
        {
            versionCode = String.valueOf(getPackageInfo(context).versionCode);
        }
        return Integer.parseInt(versionCode);
    }

    /**
     * Debuggable builds get the decrypted constant rather than the real package name.
     */
    public static String getPackageName(Context context)
    {
        if (isDebug(context))
        {
            return StringCrypto.decrypt(new byte[]{}, "");
        }
        return context.getPackageName();
    }

    /**
     * Queries the app's own package with flags 0; it returns null when the lookup throws
     * NameNotFoundException.
     */
    public static PackageInfo getPackageInfo(Context context)
    {
        PackageManager pm = context.getPackageManager();
        PackageInfo pi = null;
        try
        {
            pi = pm.getPackageInfo(context.getPackageName(), 0);
        }
        catch (PackageManager.NameNotFoundException e)
        {
            e.printStackTrace();
        }
        return pi;
    }

    public static boolean isDebug(Context ctx)
    {
        ApplicationInfo applicationInfo = ctx.getApplicationInfo();
        // Tests only the FLAG_DEBUGGABLE bit of the application flags.
        return (applicationInfo.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }
}
