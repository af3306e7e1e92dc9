/*
 * Gson shape of one purchase in the server state: id, orderId, expireSeconds.
 */
package model;

public class PurchaseItems {

    public static class PurchaseItem {
        public String id;
        public String orderId;
        public long expireSeconds;
    }
}
