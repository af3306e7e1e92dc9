package protocol;

/**
 * A request to the server, sent as the JSON of its fields.
 */
public abstract class SocketRequest {
    public final String type;

    protected SocketRequest(String type) {
        this.type = type;
    }
}
