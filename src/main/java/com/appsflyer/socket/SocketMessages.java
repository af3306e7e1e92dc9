/*
 * Holds two public static string constants, each produced once by StringCrypto.decrypt when the
 * class loads.
 */
package com.appsflyer.socket;

import crypto.StringCrypto;

public class SocketMessages {
    public static final String reloginDelayMessage = StringCrypto.decrypt(new byte[]{}, "");
    public static final String cfcMismatchMessage = StringCrypto.decrypt(new byte[]{}, "");
}
