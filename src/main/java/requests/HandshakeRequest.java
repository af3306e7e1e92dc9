/*
 * The first request after the socket opens; SocketSession matches the reply against TYPE.
 */
package requests;

import protocol.SocketRequest;

public class HandshakeRequest extends SocketRequest {
    public static final String TYPE = "handshake";

    public HandshakeRequest() {
        super(TYPE);
    }
}
