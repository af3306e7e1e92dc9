package com.appsflyer.events;

public class SDKUtils {
    public static String getUid() {
        // Returns "" rather than null until onLoginSuccess has stored a uid.
        return SdkStorage.getString(SdkRuntime.getContext(), "KEY_UID", "");
    }
}
