/*
 * A request of type heartbeat that carries no data field.
 */
package requests;

import protocol.SocketRequest;

public class HeartbeatRequest extends SocketRequest {
    public HeartbeatRequest() {
        super("heartbeat");
    }
}
