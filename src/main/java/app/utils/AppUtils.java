package app.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.telephony.TelephonyManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Random;

public class AppUtils {
    private static final Random RANDOM = new Random();

    private static File fileOf(Context context, String name, boolean internal) {
        return new File(internal ? context.getFilesDir() : context.getCacheDir(), name);
    }

    /** The text of a file in the app's files folder (internal) or its cache folder. */
    public static String readFile(Context context, String name, boolean internal) throws IOException {
        try (InputStream in = new FileInputStream(fileOf(context, name, internal))) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        }
    }

    public static void writeFile(Context context, String name, String content, boolean internal) throws IOException {
        try (OutputStream out = new FileOutputStream(fileOf(context, name, internal))) {
            out.write(content.getBytes(StandardCharsets.UTF_8));
        }
    }

    private static SharedPreferences securePrefs(Context context) {
        return context.getSharedPreferences(context.getPackageName() + ".secure", Context.MODE_PRIVATE);
    }

    public static String getSecureString(Context context, String key, String defValue) {
        return securePrefs(context).getString(key, defValue);
    }

    public static void putSecureString(Context context, String key, String value) {
        securePrefs(context).edit().putString(key, value).apply();
    }

    /** Trims the text and folds each run of white space into one space. */
    public static String normalizeSpaces(String text) {
        return text == null ? "" : text.trim().replaceAll("\\s+", " ");
    }

    /** The name of the mobile network operator, or "" without one. */
    public static String getNetworkName(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return tm == null ? "" : tm.getNetworkOperatorName();
    }

    /** True for the given share of calls: a ratio of 1 always passes, 0 never. */
    public static boolean shouldSample(float ratio) {
        return RANDOM.nextFloat() < ratio;
    }
}
