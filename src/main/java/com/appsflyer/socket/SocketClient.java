/*
 * Singleton WebSocket listener that builds a list of endpoint URLs and races connections to all of
 * them through RaceController. The first socket to open becomes its current socket. Requests are
 * serialised with the shared Gson and sent only on that socket, and before authentication only
 * login and handshake requests pass. Each listener callback ignores events from any socket other
 * than the current one and turns open, message, close and failure into EventBus posts. setResetUid
 * marks the cached URLs stale so the next connect rebuilds them with a new uid.
 */
package com.appsflyer.socket;

import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.Nullable;

import com.appsflyer.GameSdk;
import com.appsflyer.LogTools;
import com.appsflyer.SdkConfig;
import com.appsflyer.publish.ContextHolder;
import com.appsflyer.events.SDKUtils;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

import account.AccountState;
import crypto.StringCrypto;
import eventbus.EventBus;
import eventbus.EventType;
import protocol.SocketMessage;
import protocol.SocketRequest;
import ws.race.RaceController;
import ws.race.RaceSocket;
import requests.HandshakeRequest;
import requests.LoginRequest;
import app.utils.AppInfoUtils;
import utils.NetworkUtils;

public class SocketClient extends WebSocketListener {
    private static String TAG = StringCrypto.decrypt(new byte[]{}, "");
    private static SocketClient instance;
    /**
     * Holds the winning URL, and stays empty until a race is won.
     */
    private String url = "";
    private RaceSocket socket;
    /**
     * Cached across connects and rebuilt only when null or when a uid reset is pending.
     */
    String[] urls;
    private boolean resetPending = false;
    private String pendingUid = null;

    public String getUrl() {
        return this.url;
    }

    public static SocketClient getInstance() {
        if (instance == null) {
            instance = new SocketClient();
        }

        return instance;
    }

    /**
     * Uses this priority: the uid segment extracted from SDKUtils.getUid, then the uid given to
     * setResetUid, then NetworkUtils' fallback. extractUid runs twice on the same value, once to
     * test and once to take the result.
     */
    private String resolveUid() {
        String uid = SDKUtils.getUid();
        String resolved;
        if (!TextUtils.isEmpty(uid) && !TextUtils.isEmpty(this.extractUid(uid))) {
            resolved = this.extractUid(uid);
            Log.v(TAG, StringCrypto.decrypt(new byte[]{}, "") + resolved);
        } else if (this.pendingUid != null) {
            resolved = this.pendingUid;
            Log.v(TAG, StringCrypto.decrypt(new byte[]{}, "") + resolved);
        } else {
            resolved = NetworkUtils.getFallbackUid();
            Log.v(TAG, StringCrypto.decrypt(new byte[]{}, "") + resolved);
        }

        return resolved;
    }

    /**
     * Returns the last segment after splitting on a separator, but only when the value contains
     * it, splitting gives more than one part and that part passes isValidUid; otherwise it returns
     * an empty string. String.split drops trailing empty strings, so a value ending in the
     * separator yields the segment before it.
     */
    private String extractUid(String value) {
        if (TextUtils.isEmpty(value)) {
            return "";
        } else {
            if (!TextUtils.isEmpty(value) && value.contains(StringCrypto.decrypt(new byte[]{}, ""))) {
                String[] parts = value.split(StringCrypto.decrypt(new byte[]{}, ""));
                if (parts.length > 1) {
                    String last = parts[parts.length - 1];
                    if (NetworkUtils.isValidUid(last)) {
                        return last;
                    }
                }
            }

            return "";
        }
    }

    public void connect() {
        // resetPending is cleared only when a race is won, so every connect until then rebuilds
        // the URLs with the pending uid.
        if (this.resetPending) {
            this.urls = null;
        }

        if (this.urls == null) {
            // Each base URL gets the environment suffix and, when enabled, the uid
            this.urls = new String[SdkConfig.socketBaseUrls.length];
            // The suffix depends on whether the app held by ContextHolder is a debug build.
            String suffix = AppInfoUtils.isDebug(ContextHolder.getContext()) ? StringCrypto.decrypt(new byte[]{}, "") : StringCrypto.decrypt(new byte[]{}, "");

            for (int i = 0; i < this.urls.length; ++i) {
                this.urls[i] = SdkConfig.socketBaseUrls[i] + suffix;
                if (AccountState.getInstance().shouldAppendUid()) {
                    this.urls[i] = this.urls[i] + StringCrypto.decrypt(new byte[]{}, "") + this.resolveUid();
                }
            }
        }

        // The old socket is detached before it is cancelled. Its later callbacks then fail the
        // identity check in the listener methods and post nothing.
        WebSocket previous = this.socket;
        this.socket = null;
        if (previous != null) {
            previous.cancel();
        }

        // Try all URLs and keep the first socket that opens
        RaceController.getInstance().start(this.urls, new RaceController.RaceListener() {
            @Override
            public void onRaceWon(RaceSocket winner, Response response) {
                // State is committed and this.socket set before setListener and onOpen, because
                // onOpen only acts when the socket passed in equals this.socket.
                SocketClient.this.resetPending = false;
                SocketClient.this.pendingUid = null;
                SocketClient.this.url = winner.getUrl();
                SocketClient.this.socket = winner;
                winner.setListener(SocketClient.this);
                SocketClient.this.onOpen(winner, response);
            }

            @Override
            public void onAllFailed() {
                // connect set this.socket to null, so the null passed here passes onClosed's
                // identity check and SOCKET_CLOSED is posted.
                SocketClient.this.onClosed(null, 0, "");
            }
        });
    }

    boolean send(String text) {
        // The field is read once into a local so that a concurrent clear cannot interrupt the
        // send. With no socket, it returns false.
        WebSocket current = this.socket;
        return current != null && current.send(text);
    }

    public boolean sendMessage(SocketRequest request) {
        // Unauthenticated sessions may only send LoginRequest and HandshakeRequest; other requests
        // are refused with false.
        if (!(request instanceof LoginRequest) && !(request instanceof HandshakeRequest) && !SocketSession.getInstance().isAuthenticated()) {
            return false;
        } else {
            return this.send(GameSdk.getGson().toJson(request));
        }
    }

    @Override
    public void onOpen(WebSocket webSocket, Response response) {
        if (this.socket != webSocket) {
            return;
        }
        LogTools.d(TAG, StringCrypto.decrypt(new byte[]{}, ""));
        EventBus.getDefault().post(EventType.SOCKET_OPENED, null);
    }

    @Override
    public void onMessage(WebSocket webSocket, String text) {
        if (this.socket != webSocket) {
            return;
        }
        LogTools.d(TAG, StringCrypto.decrypt(new byte[]{}, ""));
        SocketMessage message = GameSdk.getGson().fromJson(text, SocketMessage.class);
        // The unparsed text is kept on the message next to its parsed fields.
        message.raw = text;
        EventBus.getDefault().post(EventType.SOCKET_MESSAGE, message);
    }

    @Override
    public void onClosing(WebSocket webSocket, int code, String reason) {
        if (this.socket != webSocket) {
            return;
        }
        LogTools.d(TAG, StringCrypto.decrypt(new byte[]{}, ""));
    }

    @Override
    public void onClosed(WebSocket webSocket, int code, String reason) {
        if (this.socket != webSocket) {
            return;
        }
        this.onClosed();
        LogTools.d(TAG, StringCrypto.decrypt(new byte[]{}, ""));
        EventBus.getDefault().post(EventType.SOCKET_CLOSED, null);
    }

    private void onClosed() {
        // Clearing the socket makes later callbacks from it ignored and makes send return false
        // until a new race is won.
        this.socket = null;
    }

    @Override
    public void onFailure(WebSocket webSocket, Throwable t, @Nullable Response response) {
        if (this.socket != webSocket) {
            return;
        }
        this.onClosed();
        LogTools.d(TAG, StringCrypto.decrypt(new byte[]{}, ""));
        EventBus.getDefault().post(EventType.SOCKET_FAILED, null);
    }

    public void setResetUid(String newUid) {
        // Only records the new uid; it takes effect on the next connect.
        this.resetPending = true;
        this.pendingUid = newUid;
    }

    public void init() {
    }
}
