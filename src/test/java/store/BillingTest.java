/*
 * Tests the billing manager and its helpers over an authenticated socket session to a local
 * server. setUp gives the server a catalog of two one-time products and one subscription, plus one
 * unconsumed purchase. It then attaches a bare activity, connects and waits for the login.
 * Messages the client sends are read from server.messages by type, and calls to the game side are
 * kept in received. The static price table in BillingHelper supplies product prices and outlives a
 * test, so it is cleared after each one.
 */
package store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Looper;

import com.appsflyer.SdkConfig;
import com.appsflyer.plugin.PluginApiRegistry;
import com.appsflyer.publish.ContextHolder;
import com.appsflyer.socket.SocketClient;
import com.appsflyer.socket.SocketManager;
import com.appsflyer.socket.SocketSession;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import app.billing.BillingManager;
import app.billing.ServerClock;
import crypto.StringCrypto;
import server.LoopbackServer;
import testing.Loop;
import unity.UnityCallPluginApi;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BillingTest {
    private LoopbackServer server;
    private final Map<String, String> received = new ConcurrentHashMap<>();

    @Before
    public void setUp() throws Exception {
        ContextHolder.setContext(RuntimeEnvironment.getApplication());
        server = new LoopbackServer();
        server.config = JsonParser.parseString("{\"configData\":{\"catalog\":{"
                + "\"iapItems\":[{\"productId\":\"gem_small\"},{\"productId\":\"gem_big\"}],"
                + "\"subscribeItems\":[{\"productId\":\"vip\"}]}}}").getAsJsonObject();
        server.state = JsonParser.parseString(
                "{\"purchaseItems\":[{\"id\":\"gem_small\",\"orderId\":\"o-1\"}]}").getAsJsonObject();
        SdkConfig.socketBaseUrls = new String[]{server.url()};
        PluginApiRegistry.getInstance().setApi(new UnityCallPluginApi());
        // Keyed by method, so a later call to the same method replaces the earlier message.
        UnityPlayer.gameSide = (gameObject, method, message) -> received.put(method, message);
        BillingManager.getInstance().attachActivity(Robolectric.buildActivity(Activity.class).get());
        SocketManager.getInstance().init();
        SocketClient.getInstance().setResetUid(null);
        SocketSession.getInstance().connect();
        Loop.until(() -> SocketSession.getInstance().isAuthenticated());
    }

    @After
    public void tearDown() throws Exception {
        BillingHelper.prices.clear();
        server.stop();
    }

    private JsonObject next(String type) throws Exception {
        // Skips messages of other types, and returns null after 10 s with no message.
        for (JsonObject message; (message = server.messages.poll(10, TimeUnit.SECONDS)) != null; ) {
            if (message.get("type").getAsString().equals(type)) return message;
        }
        return null;
    }

    @Test
    public void purchaseRecordIsSentAndSentAgainAfterAReconnect() throws Exception {
        // the receipt names its order under the key that the manager reads
        String receipt = new JSONObject().put(StringCrypto.decrypt(new byte[]{}, ""), "o-2").toString();

        // The second argument is forwarded as extra, and the record also carries the app's package
        // name.
        BillingManager.getInstance().onRecordReceived(receipt, "signed");
        JsonObject record = next("purchase_record").getAsJsonObject("data");
        assertEquals(receipt, record.get("payload").getAsString());
        assertEquals("signed", record.get("extra").getAsString());
        assertEquals(RuntimeEnvironment.getApplication().getPackageName(), record.get("packageName").getAsString());

        // Dropping the socket and waiting for a new login shows that the record is kept and sent
        // again after the reconnect.
        server.closeSockets();
        Loop.until(() -> SocketSession.getInstance().getState() == SocketSession.State.DISCONNECTED);
        Loop.until(() -> SocketSession.getInstance().isAuthenticated());
        assertEquals(receipt, next("purchase_record").getAsJsonObject("data").get("payload").getAsString());
    }

    @Test
    public void consumeIsSentForTheOrder() throws Exception {
        BillingManager.getInstance().consumeBillingIapPurchase("o-1");
        // The order id of the server's unconsumed purchase is passed through unchanged.
        assertEquals("o-1", next("consume").getAsJsonObject("data").get("orderId").getAsString());
    }

    @Test
    public void pricesReachTheGameOnlyForProductsTheStoreKnows() throws Exception {
        // Right after login, the game already has the unconsumed purchase from the server state
        // and an empty subscription list. The item details are empty because no prices are known
        // yet.
        assertEquals("[{\"id\":\"gem_small\",\"orderId\":\"o-1\"}]", received.get("onBillingIapUnconsumedItemUpdated"));
        assertEquals("[]", received.get("onBillingSubscribeUpdated"));
        assertEquals("the store knows no product", "[]", received.get("onBillingIapItemDetails"));

        BillingHelper.prices.put("gem_big", "$4.99");
        BillingHelper.prices.put("vip", "$9.99");
        // refreshState rebuilds the details from the catalog and the price table. gem_small has no
        // price, and each list checked begins with the priced product and its price.
        BillingHelper.refreshState();

        assertTrue(received.get("onBillingIapItemDetails").matches("\\[\\{\"id\":\"gem_big\",\"price\":\"\\$4.99\".*\\}\\]"));
        assertTrue(received.get("onBillingSubscribeItemDetails").matches("\\[\\{\"id\":\"vip\",\"price\":\"\\$9.99\".*\\}\\]"));
    }

    @Test
    public void heartbeatGoesOnTheClocksInterval() throws Exception {
        ServerClock.getInstance().init();
        // Against the local server, the synced server time must fall within 1 s of the device
        // clock.
        assertTrue(Math.abs(ServerClock.getInstance().getServerTime() - System.currentTimeMillis()) < 1000);
        server.messages.clear();

        // Idles the main looper to 10 ms short of HEARTBEAT_INTERVAL_MS, so no heartbeat may go
        // out yet. The 200 ms poll runs in wall time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ServerClock.HEARTBEAT_INTERVAL_MS - 10));
        assertNull(server.messages.poll(200, TimeUnit.MILLISECONDS));
        // The last 10 ms reach the interval, and the heartbeat follows.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        assertEquals("heartbeat", server.messages.poll(5, TimeUnit.SECONDS).get("type").getAsString());
    }
}
