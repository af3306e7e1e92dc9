/*
 * Wraps one OkHttp WebSocket so that each callback from OkHttp's threads is posted to the app's
 * main handler. On that handler the socket's state is updated first, and then the current listener
 * is called with this wrapper instead of the raw socket. Every RaceSocket shares one static
 * client, and the connection starts as soon as the constructor runs. The WebSocket methods only
 * delegate to the inner socket, so a listener that sends or closes through the wrapper acts on the
 * same connection. Messages pass through without changing the state, while open, closing, closed
 * and failure events each set it.
 */
package ws.race;

import androidx.annotation.Nullable;

import app.core.AppContextHolder;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okio.ByteString;

/**
 * An OkHttp WebSocket to one URL that keeps its state and hands every event, on the main thread,
 * to the listener set last.
 */
public class RaceSocket implements WebSocket {

    /**
     * The field starts at CONNECTING, which is only ever its starting value. deliver moves it to
     * OPEN, CLOSING, CLOSED or FAILED as the matching callback runs on the main thread.
     */
    public enum SocketState {
        CONNECTING,
        OPEN,
        CLOSING,
        CLOSED,
        FAILED
    }

    /**
     * All instances use this one client, so every socket shares its connection pool and threads.
     */
    private static final OkHttpClient CLIENT = new OkHttpClient();

    private final String url;
    private final WebSocket webSocket;
    private WebSocketListener listener;
    private SocketState state = SocketState.CONNECTING;

    public RaceSocket(String url, WebSocketListener listener) {
        this.url = url;
        this.listener = listener;
        // The listener field is set just above, before the connection starts here, so the first
        // posted callback always has a listener to call.
        this.webSocket = CLIENT.newWebSocket(new Request.Builder().url(url).build(), new WebSocketListener() {
            @Override
            public void onOpen(WebSocket ws, final Response response) {
                deliver(SocketState.OPEN, new Runnable() {
                    @Override
                    public void run() {
                        RaceSocket.this.listener.onOpen(RaceSocket.this, response);
                    }
                });
            }

            @Override
            public void onMessage(WebSocket ws, final String text) {
                // Passing null leaves the state as it is, so a socket stays OPEN while messages
                // arrive.
                deliver(null, new Runnable() {
                    @Override
                    public void run() {
                        RaceSocket.this.listener.onMessage(RaceSocket.this, text);
                    }
                });
            }

            @Override
            public void onClosing(WebSocket ws, final int code, final String reason) {
                deliver(SocketState.CLOSING, new Runnable() {
                    @Override
                    public void run() {
                        RaceSocket.this.listener.onClosing(RaceSocket.this, code, reason);
                    }
                });
                // Answers the peer's close at once, on OkHttp's thread, with the same code and no
                // reason. OkHttp only finishes the close and calls onClosed after this side closes
                // too, so without this the close would wait on the app.
                ws.close(code, null);
            }

            @Override
            public void onClosed(WebSocket ws, final int code, final String reason) {
                deliver(SocketState.CLOSED, new Runnable() {
                    @Override
                    public void run() {
                        RaceSocket.this.listener.onClosed(RaceSocket.this, code, reason);
                    }
                });
            }

            @Override
            public void onFailure(WebSocket ws, final Throwable t, @Nullable final Response response) {
                deliver(SocketState.FAILED, new Runnable() {
                    @Override
                    public void run() {
                        RaceSocket.this.listener.onFailure(RaceSocket.this, t, response);
                    }
                });
            }
        });
    }

    /**
     * Posts the state change and the listener call as one task, so a listener that calls getState
     * inside its callback already sees the new value, e.g. OPEN inside onOpen. Tasks run in the
     * order OkHttp called back.
     */
    private void deliver(final SocketState newState, final Runnable call) {
        AppContextHolder.getHandler().post(new Runnable() {
            @Override
            public void run() {
                if (newState != null) {
                    state = newState;
                }
                call.run();
            }
        });
    }

    public String getUrl() {
        return url;
    }

    public SocketState getState() {
        return state;
    }

    /**
     * Also applies to tasks already posted but not yet run, because each task reads the field only
     * when it runs.
     */
    public void setListener(WebSocketListener listener) {
        this.listener = listener;
    }

    @Override
    public Request request() {
        return webSocket.request();
    }

    @Override
    public long queueSize() {
        return webSocket.queueSize();
    }

    /**
     * Returns the inner socket's answer unchanged. OkHttp gives false once the socket is closing,
     * closed or failed, or when its outgoing buffer would overflow.
     */
    @Override
    public boolean send(String text) {
        return webSocket.send(text);
    }

    @Override
    public boolean send(ByteString bytes) {
        return webSocket.send(bytes);
    }

    @Override
    public boolean close(int code, @Nullable String reason) {
        return webSocket.close(code, reason);
    }

    @Override
    public void cancel() {
        webSocket.cancel();
    }
}
