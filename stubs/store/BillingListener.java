// Stand-in for the app store's billing callbacks, which the store side of BillingHelper calls.
package store;

public interface BillingListener {
    void handleJsonResult(String data);

    void onRecordReceived(String receiptData, String signature);

    void onLevelChanged(int level);

    void refreshItemDetails();
}
