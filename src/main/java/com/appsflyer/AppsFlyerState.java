/*
 * A static volatile flag, false until set, visible across threads.
 */
package com.appsflyer;

public class AppsFlyerState {
    public static volatile boolean isForeground = false;
}
