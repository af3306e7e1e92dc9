// Stand-in for the app store's billing: it answers unpaid. It knows no product and so gives no
// price, and it holds no purchase and no subscription.
package store;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class BillingHelper {
    /** The prices of the products that the store knows, by product id. */
    static final Map<String, String> prices = new HashMap<>();

    private static BillingListener listener;

    public static void initialize(Activity activity, BillingListener billingListener) {
        listener = billingListener;
    }

    public static boolean isBillingInitSuccess() {
        return listener != null;
    }

    public static String getPrice(String productId) {
        return prices.get(productId);
    }

    public static String getOriginalPrice(String productId) {
        return prices.get(productId);
    }

    public static boolean isSubscribed(String productId) {
        return false;
    }

    /** The store's account: it holds nothing for any user. */
    public static void setUid(String userId) {
    }

    /** The store's products are the ones it knows, whatever the app asks for. */
    public static void updateProducts(String[] iapProductIds, String[] subProductIds) {
    }

    /** Reads the store's state again: prices change, and no purchase is found. */
    public static void refreshState() {
        if (listener != null) {
            listener.refreshItemDetails();
        }
    }
}
