/*
 * A request of type purchase_record; unlike ConsumeRequest's, its data field is not final and can
 * be replaced whole.
 */
package requests;

import protocol.SocketRequest;

public class PurchaseRecord extends SocketRequest {
    public Data data = new Data();

    public static class Data {
        public String payload;
        public String extra;
        public String packageName;
    }

    public PurchaseRecord() {
        super("purchase_record");
    }
}
