/*
 * A request of type consume; its orderId starts null and is filled in after construction.
 */
package requests;

import protocol.SocketRequest;

public class ConsumeRequest extends SocketRequest {
    public final Data data = new Data();

    public static class Data {
        public String orderId;
    }

    public ConsumeRequest() {
        super("consume");
    }
}
