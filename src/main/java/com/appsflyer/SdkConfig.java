package com.appsflyer;

public class SdkConfig {
    /** The SDK server's WebSocket base URLs that a connect races; the host sets them before init. */
    public static String[] socketBaseUrls = new String[0];
}
