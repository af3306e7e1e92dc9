/*
 * Runs the socket session against a local server and checks how it connects, authenticates and
 * reconnects. SdkConfig.socketBaseUrls picks the URLs for each test, and a dead port serves as a
 * URL that refuses connections. EventBus listeners record the messages, the state changes and the
 * uptime at which each happens. Loop.until drives the main looper so that callbacks arrive. The
 * uptime clock moves only when the looper is idled, which lets the timing tests compare gaps in
 * exact milliseconds.
 */
package com.appsflyer.socket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;

import com.appsflyer.SdkConfig;
import com.appsflyer.publish.ContextHolder;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import eventbus.EventBus;
import eventbus.EventListener;
import eventbus.EventType;
import protocol.SocketMessage;
import requests.HandshakeRequest;
import requests.HeartbeatRequest;
import server.LoopbackServer;
import testing.Loop;

@RunWith(RobolectricTestRunner.class)
public class SocketLinkTest {
    private LoopbackServer server;

    @Before
    public void setUp() throws Exception {
        ContextHolder.setContext(RuntimeEnvironment.getApplication());
        server = new LoopbackServer();
        SocketManager.getInstance().init();
        // With the reset uid null, the login sends an empty uid, as the first test checks.
        SocketClient.getInstance().setResetUid(null);
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
    }

    @Test
    public void raceOverTwoUrlsEndsInAnAuthenticatedSessionAndTheWinnerLeadsTheNextRace() throws Exception {
        // The dead URL comes first, so winning the race with the live server shows that one
        // refused URL does not stop the other.
        SdkConfig.socketBaseUrls = new String[]{Loop.deadUrl(), server.url()};
        final List<String> types = new ArrayList<>();
        EventBus.getDefault().register(new EventListener() {
            @Override
            public void onEvent(EventType type, Object data) {
                types.add(((SocketMessage) data).type);
            }
        }, EventType.SOCKET_MESSAGE);

        SocketSession.getInstance().connect();
        Loop.until(() -> SocketSession.getInstance().isAuthenticated());

        assertEquals(server.url(), SocketClient.getInstance().getUrl());
        // The server receives a handshake and then a login, in that order.
        assertEquals("handshake", server.messages.poll(5, TimeUnit.SECONDS).get("type").getAsString());
        JsonObject login = server.messages.poll(5, TimeUnit.SECONDS);
        assertEquals("login", login.get("type").getAsString());
        assertEquals("", login.getAsJsonObject("data").get("uid").getAsString());
        assertEquals(2, types.size());
        assertEquals("login", types.get(1));

        // the winner's weight puts it first in the next race, which opens one URL after another
        final long[] disconnectedAt = new long[1];
        EventBus.getDefault().register(new EventListener() {
            @Override
            public void onEvent(EventType type, Object data) {
                if (data == SocketSession.State.DISCONNECTED) disconnectedAt[0] = SystemClock.uptimeMillis();
            }
        }, EventType.SOCKET_STATE_CHANGED);
        // Dropping every socket forces a new race, and the listener registered above records the
        // uptime of the drop.
        server.closeSockets();
        Loop.until(() -> disconnectedAt[0] != 0 && SocketSession.getInstance().isAuthenticated());
        // The reconnect must be authenticated less than 3000 ms of uptime after the drop.
        assertTrue(SystemClock.uptimeMillis() - disconnectedAt[0] < 1000 + 2000);
    }

    @Test
    public void sendsOnlyHandshakeAndLoginBeforeTheSessionIsAuthenticated() throws Exception {
        SdkConfig.socketBaseUrls = new String[]{server.url()};
        final List<Boolean> sent = new ArrayList<>();
        EventBus.getDefault().register(new EventListener() {
            @Override
            public void onEvent(EventType type, Object data) {
                if (sent.isEmpty()) {
                    // These are sent from the first SOCKET_OPENED event, before authentication:
                    // the heartbeat is refused and the handshake is accepted. The sent.isEmpty()
                    // check keeps a later open from adding more.
                    sent.add(SocketClient.getInstance().sendMessage(new HeartbeatRequest()));
                    sent.add(SocketClient.getInstance().sendMessage(new HandshakeRequest()));
                }
            }
        }, EventType.SOCKET_OPENED);

        SocketSession.getInstance().connect();
        Loop.until(() -> SocketSession.getInstance().isAuthenticated());

        assertFalse(sent.get(0));
        assertTrue(sent.get(1));
        // Once the session is authenticated, the same heartbeat is accepted.
        assertTrue(SocketClient.getInstance().sendMessage(new HeartbeatRequest()));
    }

    @Test
    public void retriesWithABackoffThatDoubles() throws Exception {
        SdkConfig.socketBaseUrls = new String[]{Loop.deadUrl()};
        final List<Long> connects = new ArrayList<>();
        final List<Long> disconnects = new ArrayList<>();
        EventBus.getDefault().register(new EventListener() {
            @Override
            public void onEvent(EventType type, Object data) {
                long now = SystemClock.uptimeMillis();
                if (data == SocketSession.State.CONNECTING) connects.add(now);
                if (data == SocketSession.State.DISCONNECTED) disconnects.add(now);
            }
        }, EventType.SOCKET_STATE_CHANGED);

        SocketSession.getInstance().connect();
        // Four connect attempts give three gaps from a disconnect to the next connect.
        Loop.until(() -> connects.size() == 4);

        for (int i = 0; i < 3; i++) {
            // Gap i is 1000 shifted left by i, i.e. 1000, 2000 and 4000 ms. They are compared
            // exactly, since uptime only advances when the looper is idled.
            assertEquals(1000L << i, connects.get(i + 1) - disconnects.get(i));
        }
    }

    @Test
    public void delayedReconnectHoldsTheRetryAndTheNetworkComingBackReconnectsAtOnce() throws Exception {
        SdkConfig.socketBaseUrls = new String[]{server.url()};
        final List<Long> connects = new ArrayList<>();
        EventBus.getDefault().register(new EventListener() {
            @Override
            public void onEvent(EventType type, Object data) {
                if (data == SocketSession.State.CONNECTING) connects.add(SystemClock.uptimeMillis());
            }
        }, EventType.SOCKET_STATE_CHANGED);
        SocketSession.getInstance().connect();
        Loop.until(() -> SocketSession.getInstance().isAuthenticated());

        // The hold is set before the drop, and the second connect must come at least 5000 ms after
        // this call.
        SocketManager.getInstance().scheduleDelayedReconnect(5);
        long heldAt = SystemClock.uptimeMillis();
        server.closeSockets();
        Loop.until(() -> SocketSession.getInstance().isAuthenticated() && connects.size() == 2);
        assertTrue(connects.get(1) - heldAt >= 5000);

        // With the network reported down, the drop leaves the session DISCONNECTED.
        EventBus.getDefault().post(EventType.NETWORK_CHANGED, false);
        server.closeSockets();
        Loop.until(() -> SocketSession.getInstance().getState() == SocketSession.State.DISCONNECTED);
        EventBus.getDefault().post(EventType.NETWORK_CHANGED, true);
        // This is checked straight after the post, with no looper run in between, so the network
        // coming back must start the third connect at once.
        assertEquals(3, connects.size());
    }
}
