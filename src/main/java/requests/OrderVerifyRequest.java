/*
 * A request of type order_verify; all four data fields start null and are set after construction.
 */
package requests;

import protocol.SocketRequest;

public class OrderVerifyRequest extends SocketRequest {
    public final Data data = new Data();

    public static class Data {
        public String orderId;
        public String packageName;
        public String receipt;
        public String signature;
    }

    public OrderVerifyRequest() {
        super("order_verify");
    }
}
