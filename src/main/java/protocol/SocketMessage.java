package protocol;

/**
 * A message from the server: its type, its data as a JSON string, and the text as it came.
 */
public class SocketMessage {
    public String type;
    public String data;
    public transient String raw;
}
