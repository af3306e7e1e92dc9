/*
 * Singleton that decides when SocketSession should connect, driven by EventBus events for network
 * changes, session state, connect requests and resets. Its timers run on a main-looper Handler.
 * retryRunnable retries with exponential backoff after a disconnect. delayRunnable ends a quiet
 * period set by scheduleDelayedReconnect, during which no connect or retry starts. init must run
 * first, both to subscribe and to record the starting network state that onNetworkChanged compares
 * against.
 */
package com.appsflyer.socket;

import android.os.Handler;
import android.os.Looper;

import com.appsflyer.SdkGlobals;
import com.appsflyer.events.Events;
import com.appsflyer.publish.ContextHolder;

import account.AccountState;
import eventbus.EventBus;
import eventbus.EventListener;
import eventbus.EventType;
import utils.NetworkUtils;

public class SocketManager implements EventListener {
    private static SocketManager instance;
    private Handler mHandler = new Handler(Looper.getMainLooper());
    private boolean pending = false;
    private int attempts = 0;
    /**
     * The retry delay in seconds, starting at 1 and doubling from the second attempt.
     */
    private int backoffSeconds = 1;
    /**
     * The last seen availability and type, kept so that a network event can tell whether anything
     * changed.
     */
    private boolean networkAvailable;
    private int networkType;
    /**
     * Any non-zero value means a delayed reconnect is pending and blocks both connect and retry.
     */
    private int delaySeconds;
    Runnable retryRunnable = new Runnable() {
        @Override
        public void run() {
            SocketManager.this.connectIfReady();
        }
    };
    Runnable delayRunnable = new Runnable() {
        @Override
        public void run() {
            // When the quiet period ends, the delay is cleared first so that connectIfReady is not
            // blocked, and backoff restarts from 1 second.
            SocketManager.this.delaySeconds = 0;
            SocketManager.this.resetBackoff();
            SocketManager.this.connectIfReady();
        }
    };

    public static SocketManager getInstance() {
        if (instance == null) {
            instance = new SocketManager();
        }

        return instance;
    }

    public void init() {
        EventBus.getDefault().register(this, EventType.NETWORK_CHANGED);
        EventBus.getDefault().register(this, EventType.SOCKET_STATE_CHANGED);
        EventBus.getDefault().register(this, EventType.CONNECT_REQUESTED);
        EventBus.getDefault().register(this, EventType.STATE_RESET);
        this.networkAvailable = NetworkUtils.isNetworkAvailable(ContextHolder.getContext());
        this.networkType = NetworkUtils.getNetworkType(ContextHolder.getContext());
        this.resetBackoff();
    }

    public void resetBackoff() {
        // Cancels any queued retry and restarts the backoff sequence.
        this.mHandler.removeCallbacks(this.retryRunnable);
        this.pending = false;
        this.attempts = 0;
        this.backoffSeconds = 1;
    }

    @Override
    public void onEvent(EventType event, Object msg) {
        switch (event) {
            case SOCKET_STATE_CHANGED:
                // The casts need the payload to be a SocketSession.State or a Boolean, matching
                // the event type.
                this.handleStateChange((SocketSession.State) msg);
                break;
            case NETWORK_CHANGED:
                this.onNetworkChanged((Boolean) msg);
                break;
            case CONNECT_REQUESTED:
                this.reconnectIfNotLoggedIn();
                break;
            case STATE_RESET:
                this.onStateReset();
                break;
            default:
                break;
        }

    }

    private void reconnectIfNotLoggedIn() {
        if (!SocketSession.getInstance().isAuthenticated()) {
            this.connectIfReady();
        }

    }

    private void handleStateChange(SocketSession.State state) {
        switch (state) {
            case CONNECTED:
                this.resetBackoff();
                this.delaySeconds = 0;
                break;
            case DISCONNECTED:
                // A disconnect while logged in is reported as a logout before the retry is
                // scheduled.
                if (AccountState.getInstance().isLoggedIn()) {
                    Events.onLoginStateChanged(false);
                }

                this.scheduleRetry();
                break;
            default:
                break;
        }

    }

    private void scheduleRetry() {
        if (!this.isDelayed()) {
            SocketSession.State state = SocketSession.getInstance().getState();
            // These states do not trigger a retry
            switch (state) {
                case CONNECTING:
                case HANDSHAKING:
                case CONNECTED:
                    return;
                default:
                    // Exponential backoff, capped at 60 seconds
                    ++this.attempts;
                    // Tracing attempts 1 through 8 gives delays of 1, 2, 4, 8, 16, 32, 60 and 60
                    // seconds; 64 is clamped at the seventh attempt.
                    if (this.attempts > 1) {
                        this.backoffSeconds *= 2;
                        if (this.backoffSeconds > 60) {
                            this.backoffSeconds = 60;
                        }
                    }

                    // Removing before posting keeps at most one retry queued.
                    this.mHandler.removeCallbacks(this.retryRunnable);
                    this.mHandler.postDelayed(this.retryRunnable, this.backoffSeconds * 1000);
            }
        }
    }

    private void connectIfReady() {
        if (!this.isDelayed()) {
            // When sockets are disabled or the network is down, nothing is scheduled. The next try
            // then waits for a network event, a connect request or a forced reconnect.
            if (SdkGlobals.socketEnabled && NetworkUtils.isNetworkAvailable(ContextHolder.getContext())) {
                this.mHandler.removeCallbacks(this.retryRunnable);
                SocketSession.getInstance().connect();
            }

        }
    }

    private void onNetworkChanged(boolean available) {
        int type = NetworkUtils.getNetworkType(ContextHolder.getContext());
        if (available) {
            // Reconnects only when the network is up and either it was down before, the network
            // type changed, or the session is disconnected. Losing the network only updates the
            // recorded state.
            if (available != this.networkAvailable || type != this.networkType || SocketSession.getInstance().isDisconnected()) {
                this.resetBackoff();
                this.connectIfReady();
            }
        }

        this.networkAvailable = available;
        this.networkType = NetworkUtils.getNetworkType(ContextHolder.getContext());
    }

    public void scheduleDelayedReconnect(int delay) {
        this.delaySeconds = delay;
        this.mHandler.removeCallbacks(this.delayRunnable);
        // The delay is in seconds, so a delay of 0 posts delayRunnable without a wait; that resets
        // backoff and connects at once.
        this.mHandler.postDelayed(this.delayRunnable, this.delaySeconds * 1000);
    }

    boolean isDelayed() {
        return this.delaySeconds != 0;
    }

    public void forceReconnect() {
        // Does nothing while the last recorded network state is unavailable.
        if (this.networkAvailable) {
            this.resetBackoff();
            this.connectIfReady();
        }

    }

    private void onStateReset() {
    }
}
