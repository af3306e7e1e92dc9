/*
 * Immutable once built: every field is final and set in the one constructor, in the order sdk,
 * type, display, format, event, revenue.
 */
package model;

public class AdEvent extends Event {
    public final String sdk;
    public final String type;
    public final String display;
    public final String format;
    public final String event;
    public final double revenue;

    public AdEvent(String sdk, String type, String display, String format, String event, double revenue) {
        this.sdk = sdk;
        this.type = type;
        this.display = display;
        this.format = format;
        this.event = event;
        this.revenue = revenue;
    }
}
