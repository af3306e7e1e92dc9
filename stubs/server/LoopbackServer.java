// Stand-in for the SDK's server, on loopback: MockWebServer does the work. Its WebSocket answers
// the handshake and the login from what the client sent, with the uid, config and user state
// that it holds; its HTTP side takes the event posts. It keeps every message and post it receives.
package server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.net.InetAddress;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;

import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

public class LoopbackServer extends Dispatcher {
    private final MockWebServer server = new MockWebServer();
    private final List<WebSocket> sockets = new CopyOnWriteArrayList<>();

    /** The socket messages received, as JSON objects. */
    public final BlockingQueue<JsonObject> messages = new LinkedBlockingQueue<>();
    /** The bodies of the HTTP posts received. */
    public final BlockingQueue<String> posts = new LinkedBlockingQueue<>();

    /** Given at login to a client that sends no uid. */
    public volatile String uid = "10001";
    /** The SDK config and the user's state, handed over at login. */
    public volatile JsonObject config = new JsonObject();
    public volatile JsonObject state = new JsonObject();

    public LoopbackServer() throws IOException {
        server.setDispatcher(this);
        server.start(InetAddress.getLoopbackAddress(), 0);
    }

    public String url() {
        return "ws://" + server.getHostName() + ":" + server.getPort();
    }

    /** Closes the open sockets from the server's side. */
    public void closeSockets() {
        for (WebSocket socket : sockets) {
            socket.close(1001, "going away");
        }
    }

    public void stop() throws IOException {
        server.shutdown();
    }

    @Override
    public MockResponse dispatch(RecordedRequest request) {
        if ("websocket".equalsIgnoreCase(request.getHeader("Upgrade"))) {
            return new MockResponse().withWebSocketUpgrade(socketListener);
        }
        posts.add(request.getBody().readUtf8());
        return new MockResponse().setResponseCode(200);
    }

    private final WebSocketListener socketListener = new WebSocketListener() {
        @Override
        public void onOpen(WebSocket webSocket, Response response) {
            sockets.add(webSocket);
        }

        @Override
        public void onMessage(WebSocket webSocket, String text) {
            JsonObject message = JsonParser.parseString(text).getAsJsonObject();
            messages.add(message);
            String type = message.get("type").getAsString();
            if (type.equals("handshake")) {
                reply(webSocket, type, new JsonObject());
            } else if (type.equals("login")) {
                JsonElement sent = message.getAsJsonObject("data").get("uid");
                JsonObject answer = new JsonObject();
                answer.addProperty("uid", sent == null || sent.getAsString().isEmpty() ? uid : sent.getAsString());
                answer.add("config", config);
                answer.add("state", state);
                reply(webSocket, type, answer);
            }
        }

        @Override
        public void onClosing(WebSocket webSocket, int code, String reason) {
            sockets.remove(webSocket);
            webSocket.close(code, null);
        }

        @Override
        public void onFailure(WebSocket webSocket, Throwable t, Response response) {
            sockets.remove(webSocket);
        }
    };

    private static void reply(WebSocket webSocket, String type, JsonObject data) {
        JsonObject message = new JsonObject();
        message.addProperty("type", type);
        message.addProperty("data", data.toString());
        webSocket.send(message.toString());
    }
}
