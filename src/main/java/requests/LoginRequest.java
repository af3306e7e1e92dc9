/*
 * Sent once the handshake reply arrives, carrying the uid; SocketSession also matches the login
 * reply against TYPE.
 */
package requests;

import protocol.SocketRequest;

public class LoginRequest extends SocketRequest {
    public static final String TYPE = "login";

    public final Data data = new Data();

    public static class Data {
        public String uid;
    }

    public LoginRequest(String uid) {
        super(TYPE);
        data.uid = uid;
    }
}
