/*
 * Checks small helpers under Robolectric: the hex output of the digest helpers, the hex-suffix
 * check, the clean-up of the manufacturer text and the version read from the app's package info.
 */
package app.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Build;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class DeviceInfoTest {

    @Test
    public void md5BytesIsTheHexOfWhatTheDigestStepReturns() {
        // the algorithm's name is hidden, so the digest step hands back its input
        assertEquals("00ff7f80", DeviceUtils.md5Bytes(new byte[]{0, (byte) 0xff, 0x7f, (byte) 0x80}));
        // The string goes in as its bytes, 'a' 0x61 and 'b' 0x62, which print as 6162.
        assertEquals("6162", DeviceUtils.md5String("ab"));
    }

    @Test
    public void hexSuffixIsEmptyOrUpToTwoLowerCaseHexDigits() {
        assertTrue(DeviceUtils.isHexSuffix(""));
        assertTrue(DeviceUtils.isHexSuffix("a3"));
        assertFalse(DeviceUtils.isHexSuffix("g1"));
        // Upper-case hex letters are refused, so the check is case-sensitive.
        assertFalse(DeviceUtils.isHexSuffix("A"));
        assertFalse(DeviceUtils.isHexSuffix("abc"));
    }

    @Test
    public void manufacturerHasItsSpacesNormalised() {
        // The leading and trailing spaces are dropped, and the inner run of spaces and a tab
        // becomes one space.
        ReflectionHelpers.setStaticField(Build.class, "MANUFACTURER", "  Big \t Maker  ");
        assertEquals("Big Maker", DeviceUtils.getManufacturer());
    }

    @Test
    public void versionComesFromThePackage() {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals("2.0.40", AppInfoUtils.getVersionName(context));
        assertEquals(20040, AppInfoUtils.getVersionCode(context));
    }
}
