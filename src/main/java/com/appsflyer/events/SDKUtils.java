/*
 * Returns the uid saved at login, or "" when none is stored or the held context is null.
 */
package com.appsflyer.events;

import com.appsflyer.adjust.SharedPrefs;
import com.appsflyer.publish.ContextHolder;

public class SDKUtils {
    public static String getUid() {
        return SharedPrefs.loadString(ContextHolder.getContext(), "KEY_UID", "");
    }
}
