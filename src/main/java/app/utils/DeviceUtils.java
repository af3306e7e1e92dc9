/*
 * Collects device and environment facts for the app: Settings.Secure identifiers, the Adjust ad
 * id, the UTDevice id, network state, screen size, a root check and a digest of the signing
 * certificate. Setting keys, service names and algorithm names are decrypted through StringCrypto
 * at each call. Several methods take their Context from ContextHolder rather than a parameter, so
 * it must be set before they run. digest and toHex form the hashing path behind md5String, and
 * getShortDeviceCode caches the last hex character of the hashed secure id through AppUtils secure
 * storage.
 */
package app.utils;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.adjust.sdk.Adjust;
import com.appsflyer.publish.ContextHolder;
import com.ut.device.UTDevice;

import crypto.StringCrypto;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class DeviceUtils
{
    /**
     * Lowercase hex alphabet shared by toHex for encoding and by isHexSuffix for validation.
     */
    protected static final char[] HEX_DIGITS = new char[]{ '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};
    /**
     * Reads a Settings.Secure value under a decrypted key. A null or empty result and any
     * exception both map to a decrypted fallback, so callers never see the exception.
     */
    public static String getAndroidId(Context context)
    {
        try
        {
            String secureId = Settings.Secure.getString(context.getContentResolver(), StringCrypto.decrypt(new byte[]{}, ""));
            if (TextUtils.isEmpty(secureId))
            {
                return StringCrypto.decrypt(new byte[]{}, "");
            }else
            {
                return secureId;
            }
        }
        catch (Exception e)
        {
            return StringCrypto.decrypt(new byte[]{}, "");
        }
    }

    public static String getManufacturer()
    {
        return AppUtils.normalizeSpaces(Build.MANUFACTURER);
    }

    public static String getModel()
    {
        return AppUtils.normalizeSpaces(Build.MODEL);
    }

    public static String getDeviceId(Context context)
    {
        return AppUtils.getNetworkName(context);
    }

    public static int getNetworkType(Context context)
    {
        // Returns -1 when the service or the active network is missing; otherwise it returns the
        // ConnectivityManager type constant of the active network.
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(StringCrypto.decrypt(new byte[]{}, ""));
        if (cm == null)
        {
            return -1;
        }
        NetworkInfo activeNetworkInfo = cm.getActiveNetworkInfo();
        if (activeNetworkInfo == null)
        {
            return -1;
        }
        return activeNetworkInfo.getType();
    }

    // Checks the build tags, a list of known file paths and the output of a shell command.
    public static boolean isRooted()
    {
        // Build.TAGS may be null, hence the check; a tag match returns before any file or process
        // work is done.
        String tags = Build.TAGS;
        if ((tags != null) && tags.contains(StringCrypto.decrypt(new byte[]{}, "")))
        {
            return true;
        }
        String[] pathsThatCouldExist = new String[]{StringCrypto.decrypt(new byte[]{}, ""), StringCrypto.decrypt(new byte[]{}, ""), StringCrypto.decrypt(new byte[]{}, ""), StringCrypto.decrypt(new byte[]{}, ""), StringCrypto.decrypt(new byte[]{}, ""), StringCrypto.decrypt(new byte[]{}, ""), StringCrypto.decrypt(new byte[]{}, ""), StringCrypto.decrypt(new byte[]{}, ""), StringCrypto.decrypt(new byte[]{}, ""), StringCrypto.decrypt(new byte[]{}, "")};
        // Exceptions from File.exists are caught so that a failing path check falls through to the
        // command check instead of ending the method.
        try
        {

            for (String pathThatCouldExist : pathsThatCouldExist)
            {
                if (new File(pathThatCouldExist).exists())
                {
                    return true;
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        // Any output line at all from the command counts as rooted; a null from runCommand,
        // meaning exec failed, counts as not rooted.
        ArrayList<String> output = runCommand(new String[]{StringCrypto.decrypt(new byte[]{}, ""), StringCrypto.decrypt(new byte[]{}, "")});
        if ((output != null && output.size() > 0))
        {
            return true;
        }

        return false;
    }

    /**
     * Runs the command and collects stdout lines until end of stream. It returns null only when
     * exec throws; a read error keeps the lines read so far.
     */
    private static ArrayList<String> runCommand(String[] command)
    {
        Process process;
        ArrayList<String> output = new ArrayList<String>();
        try
        {
            process = Runtime.getRuntime().exec(command);
        }
        catch (Exception e)
        {
            return null;
        }

        BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
        try
        {
            String read;
            while ((read = reader.readLine()) != null)
            {
                output.add(read);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        // The process is destroyed only after its output has been read to the end or the read has
        // failed.
        process.destroy();

        return output;
    }

    /**
     * True only when the active network is available and some network is connected: on Lollipop
     * and above any non-VPN network in CONNECTED state, earlier any NetworkInfo reporting
     * isConnected.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static boolean isNetworkConnected(Context context)
    {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(StringCrypto.decrypt(new byte[]{}, ""));
        if (cm == null)
            return false;

        NetworkInfo activeNetworkInfo = cm.getActiveNetworkInfo();
        if (activeNetworkInfo == null)
        {
            return false;
        }

        if (!activeNetworkInfo.isAvailable())
        {
            return false;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {

            Network[] networks = cm.getAllNetworks();

            for (Network network : networks)
            {
                NetworkInfo info = cm.getNetworkInfo(network);
                // VPN networks are skipped, so a connected VPN on its own does not make the device
                // count as online.
                if ((info != null) && (info.getType() != ConnectivityManager.TYPE_VPN))
                {
                    if (info.getState().equals(NetworkInfo.State.CONNECTED))
                    {
                        return true;
                    }
                }
            }
        }
        else
        {

            NetworkInfo[] networkInfos = cm.getAllNetworkInfo();

            if (networkInfos == null)
            {
                return false;
            }

            for (NetworkInfo networkInfo : networkInfos)
            {
                if (networkInfo.isConnected())
                {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * getRealMetrics includes system decoration areas; for example a 1080 by 2340 panel yields
     * 1080, the decrypted separator, then 2340.
     */
    public static String getScreenResolution(Context context)
    {
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) context.getSystemService(StringCrypto.decrypt(new byte[]{}, ""));
        windowManager.getDefaultDisplay().getRealMetrics(dm);
        int screenWidth = dm.widthPixels;
        int screenHeight = dm.heightPixels;
        return screenWidth + StringCrypto.decrypt(new byte[]{}, "") + screenHeight;
    }

    /**
     * Same lookup as getAndroidId but with ContextHolder's context; a null context throws inside
     * the try and yields the fallback.
     */
    public static String getSecureId()
    {
        try
        {
            String secureId = Settings.Secure.getString(ContextHolder.getContext().getContentResolver(), StringCrypto.decrypt(new byte[]{}, ""));
            if (TextUtils.isEmpty(secureId))
            {
                return StringCrypto.decrypt(new byte[]{}, "");
            }else
            {
                return secureId;
            }
        }
        catch (Exception e)
        {
            return StringCrypto.decrypt(new byte[]{}, "");
        }
    }

    /**
     * Reads the cached id from AppUtils secure storage, with an empty string as the default when
     * absent.
     */
    public static String getCachedDeviceId()
    {
        return AppUtils.getSecureString(ContextHolder.getContext(),
                StringCrypto.decrypt(new byte[]{}, ""),
                "");
    }

    /**
     * Builds a map holding the Adjust ad id and the secure id under decrypted keys; it returns
     * null only if building it throws.
     */
    public static Map<String, String> getAdvertisingIds()
    {
        try
        {
            String googleAdId = Adjust.getAdid();
            String androidId = getSecureId();
            Map<String, String> map = new HashMap<>();
            map.put(StringCrypto.decrypt(new byte[]{}, ""), googleAdId);
            map.put(StringCrypto.decrypt(new byte[]{}, ""), androidId);

            return map;
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return null;
    }

    public static String getUtdid()
    {
        return UTDevice.getUtdid(ContextHolder.getContext());
    }

    // Base64 of the digest of the first signing certificate; empty for debuggable builds.
    public static String getSignatureHash()
    {
        if (AppInfoUtils.isDebug(ContextHolder.getContext()))
        {
            return "";
        }
        String result = null;
        try
        {
            Context context = ContextHolder.getContext();
            if (context == null)
            {
                return "";
            }
            PackageManager pm =context.getPackageManager();
            String packageName = context.getPackageName();
            PackageInfo packageInfo = null;
            try
            {
                // GET_SIGNATURES fills the signatures array, of which only index 0 is used below.
                packageInfo = pm.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
            }
            catch (PackageManager.NameNotFoundException e)
            {
                e.printStackTrace();
            }
            // A null packageInfo, factory or certificate throws here or below and lands in the
            // outer catch, which returns an empty string.
            Signature sig = packageInfo.signatures[0];
            byte[] signatureBytes = sig.toByteArray();

            InputStream is = new ByteArrayInputStream(signatureBytes);
            CertificateFactory cf = null;
            try
            {
                cf = CertificateFactory.getInstance(StringCrypto.decrypt(new byte[]{}, ""));
            }
            catch (CertificateException e)
            {
                e.printStackTrace();
            }
            X509Certificate cert = null;
            try
            {
                cert = (X509Certificate) cf.generateCertificate(is);
            }
            catch (CertificateException e)
            {
                e.printStackTrace();
            }
            try
            {
                final MessageDigest md = MessageDigest.getInstance(StringCrypto.decrypt(new byte[]{}, ""));
                // NO_WRAP keeps the Base64 on one line. If the algorithm is missing or encoding
                // fails, result stays null, so the method can return null as well as an empty
                // string.
                result = Base64.encodeToString(md.digest(cert.getEncoded()), Base64.NO_WRAP);
            }
            catch (NoSuchAlgorithmException e)
            {
                e.printStackTrace();
            }
            catch (CertificateEncodingException e)
            {
                e.printStackTrace();
            }
            return result;
        }
        catch (Exception ignore)
        {
            return "";
        }
    }

    public static String md5String(
        String text)
    {
        // String.getBytes uses the platform default charset, which is UTF-8 on Android.
        return md5Bytes(text.getBytes());
    }

    public static String md5Bytes(
        byte[] bytes)
    {
        return toHex(digest(bytes));
    }

    /**
     * Digest bytes of the string without hex encoding.
     */
    private static byte[] getStringDigest(
        String text)
    {
        return digest(text.getBytes());
    }

    // Returns the input unchanged when the digest algorithm is unavailable.
    private static byte[] digest(
        byte[] bytes)
    {
        try
        {
            // A fresh MessageDigest per call means no digest state is shared between threads.
            MessageDigest messageDigest = MessageDigest.getInstance(StringCrypto.decrypt(new byte[]{}, ""));
            messageDigest.update(bytes);
            return messageDigest.digest();

        }
        catch (NoSuchAlgorithmException e)
        {
            e.printStackTrace();
        }
        return bytes;

    }

    /**
     * Writes two characters per byte, high nibble first; >>> binds tighter than &, so byte 0xA7
     * (-89) widens to 0xFFFFFFA7, shifts to 0x0FFFFFFA and masks to 0xA giving 'a', then 0xA7 &
     * 0xF gives '7', so the result is "a7".
     */
    private static String toHex(
        byte[] bytes)
    {
        char[] chars = new char[bytes.length * 2];
        int i = 0;
        for (byte b : bytes)
        {
            chars[(i++)] = HEX_DIGITS[(0xF & b >>> 4)];
            chars[(i++)] = HEX_DIGITS[(b & 0xF)];
        }
        return new String(chars);
    }

    // Cached last hex digit of the hashed secure id.
    public static String getShortDeviceCode()
    {
        String result ="";


        // The cached value wins; the digest is computed and stored only when the cache is empty.
        String cacheData = AppUtils.getSecureString(ContextHolder.getContext(), StringCrypto.decrypt(new byte[]{}, ""), "");
        if (TextUtils.isEmpty(cacheData))
        {
            String deviceMd5 = md5String(DeviceUtils.getSecureId());
            // The hex string is empty only when digest fell back to returning empty input bytes.
            if (TextUtils.isEmpty(deviceMd5))
            {
                return result;
            }
            // Takes the last hex character, for example "...3f" gives "f"; toHex already emits
            // lowercase.
            String hexSuffix = deviceMd5.substring(deviceMd5.length() - 1).toLowerCase();
            cacheData = hexSuffix;
            AppUtils.putSecureString(ContextHolder.getContext(), StringCrypto.decrypt(new byte[]{}, ""), hexSuffix);
            result = cacheData;
        }
        else
            result = cacheData;
        return result;
    }

    /**
     * Accepts null or empty input, and one or two characters from HEX_DIGITS; "a7" passes, "A7"
     * fails because uppercase is absent from the alphabet, and "abc" fails on length.
     */
    public static boolean isHexSuffix(String hexSuffix)
    {
        if (TextUtils.isEmpty(hexSuffix))
        {
            return true;
        }
        if (hexSuffix.length() > 2)
        {
            return false;
        }
        String hexString = String.valueOf(HEX_DIGITS);
        for (int i = 0; i < hexSuffix.length(); i++)
        {
            if (!hexString.contains(String.valueOf(hexSuffix.charAt(i))))
            {
                return false;
            }
        }
        return true;
    }
}
