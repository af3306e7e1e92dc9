/*
 * Product and order ids that PluginBridge turns into JSON for the game.
 */
package com.appsflyer;

public class BillingIapUnconsumedItem {
    public String id;
    public String orderId;
}
