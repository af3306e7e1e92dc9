/*
 * Product details with prices kept as strings, sent to the game as JSON.
 */
package com.appsflyer;

public class BillingItemDetails {
    public String id;
    public String price;
    public String originalPrice;
    public String type;
}
