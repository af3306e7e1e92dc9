/*
 * A lazily created singleton that registers for four socket event types on the bus, so its
 * callbacks run on whatever thread posts them. connect sets CONNECTING. An open socket sets
 * HANDSHAKING and sends the handshake; its reply sets LOGGING_IN and sends the uid. The login
 * reply stores the uid, config and state, then sets CONNECTED and posts BILLING_SYNC. A close or
 * failure sets DISCONNECTED.
 */
package com.appsflyer.socket;

import com.appsflyer.GameSdk;
import com.appsflyer.events.SDKUtils;

import app.settings.ConfigParser;
import app.settings.ConfigState;
import app.settings.UserDataHolder;
import eventbus.EventBus;
import eventbus.EventListener;
import eventbus.EventType;
import protocol.SocketMessage;
import requests.HandshakeRequest;
import requests.LoginRequest;

/**
 * The session on the socket: handshake, then login; posts each change of state.
 */
public class SocketSession implements EventListener {

    public enum State {
        IDLE,
        CONNECTING,
        DISCONNECTED,
        HANDSHAKING,
        LOGGING_IN,
        CONNECTED
    }

    /** The server's answer to the login. */
    static class LoginAnswer {
        String uid;
        ConfigParser.Config config;
        ConfigState.State state;
    }

    private static SocketSession instance;
    /**
     * Volatile so that readers on other threads see the latest value without a lock.
     */
    private volatile State state = State.IDLE;

    public static synchronized SocketSession getInstance() {
        if (instance == null) {
            instance = new SocketSession();
        }
        return instance;
    }

    /**
     * The session listens only once getInstance has been called; socket events posted before that
     * never reach it.
     */
    private SocketSession() {
        EventBus.getDefault().register(this, EventType.SOCKET_OPENED);
        EventBus.getDefault().register(this, EventType.SOCKET_MESSAGE);
        EventBus.getDefault().register(this, EventType.SOCKET_CLOSED);
        EventBus.getDefault().register(this, EventType.SOCKET_FAILED);
    }

    public void connect() {
        setState(State.CONNECTING);
        SocketClient.getInstance().connect();
    }

    public State getState() {
        return state;
    }

    public boolean isAuthenticated() {
        return state == State.CONNECTED;
    }

    public boolean isDisconnected() {
        return state == State.IDLE || state == State.DISCONNECTED;
    }

    /**
     * Assigning before posting lets SOCKET_STATE_CHANGED listeners read the new value from
     * getState; a repeat of the same state is posted too.
     */
    private void setState(State newState) {
        state = newState;
        EventBus.getDefault().post(EventType.SOCKET_STATE_CHANGED, newState);
    }

    @Override
    public void onEvent(EventType type, Object data) {
        switch (type) {
            case SOCKET_OPENED:
                setState(State.HANDSHAKING);
                SocketClient.getInstance().sendMessage(new HandshakeRequest());
                break;
            case SOCKET_MESSAGE:
                onMessage((SocketMessage) data);
                break;
            // Of the types registered in the constructor, closed and failed fall through to here.
            default:
                setState(State.DISCONNECTED);
                break;
        }
    }

    private void onMessage(SocketMessage message) {
        // A reply is acted on only in the state that expects it, so a late or repeated handshake
        // or login reply changes nothing.
        if (state == State.HANDSHAKING && HandshakeRequest.TYPE.equals(message.type)) {
            setState(State.LOGGING_IN);
            SocketClient.getInstance().sendMessage(new LoginRequest(SDKUtils.getUid()));
        } else if (state == State.LOGGING_IN && LoginRequest.TYPE.equals(message.type)) {
            // Gson returns null for null or empty data; then nothing is stored, but the session
            // still becomes CONNECTED.
            LoginAnswer answer = GameSdk.getGson().fromJson(message.data, LoginAnswer.class);
            if (answer != null) {
                UserDataHolder.getInstance().getUserData().uid = answer.uid;
                // A missing config or state keeps the current one; setConfig also fills in an
                // empty ConfigData for getScale to read.
                if (answer.config != null) {
                    ConfigParser.getInstance().setConfig(answer.config);
                }
                if (answer.state != null) {
                    ConfigState.getInstance().state = answer.state;
                }
            }
            setState(State.CONNECTED);
            // Posted only after CONNECTED, so its listeners see the login data stored above.
            EventBus.getDefault().post(EventType.BILLING_SYNC, null);
        }
    }
}
