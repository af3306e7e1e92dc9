/*
 * A mutable static flag, true by default, read without synchronization.
 */
package com.appsflyer;

public class SdkGlobals {
    public static boolean socketEnabled = true;
}
