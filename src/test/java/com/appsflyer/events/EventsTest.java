/*
 * Drives the event reporter end to end against a local HTTP server. Events are logged, a login
 * stores the user id and a URL prefix, and each posted JSON batch is read back from server.posts.
 * Sending waits until a prefix is stored, so setUp clears it and each test logs in only when it
 * wants traffic. Batches are turned into strings of type, name and optional revenue, so the tests
 * can see which events went, which were merged or dropped, and when a post happened.
 */
package com.appsflyer.events;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.appsflyer.adjust.SharedPrefs;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import eventbus.EventBus;
import eventbus.EventType;
import server.LoopbackServer;
import testing.Loop;

@RunWith(RobolectricTestRunner.class)
public class EventsTest {
    private LoopbackServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = new LoopbackServer();
        Events.init(app);
        // An empty prefix holds every event back until a login stores one.
        SharedPrefs.saveString(app, "KEY_URL_PREFIX", "");
    }

    @After
    public void tearDown() throws Exception {
        // Clears the uid stored by the login so the next test does not start with it.
        SharedPrefs.saveString(app, "KEY_UID", "");
        server.stop();
    }

    private void login() throws Exception {
        Events.onLoginSuccess("42", server.url() + "/");
        Loop.until(() -> SharedPrefs.loadString(app, "KEY_URL_PREFIX", "").equals(server.url()));
    }

    /** Logs in and lets the post of what waited for the login go by. */
    private void loginAndDrain() throws Exception {
        login();
        // Each post that arrives within 300 ms of the previous one is treated as part of the login
        // burst and thrown away. The loop ends after 300 ms with no post.
        while (server.posts.poll(300, TimeUnit.MILLISECONDS) != null) {
        }
    }

    /** The events of the next post, as "type name-or-key". */
    private List<String> nextPost() throws Exception {
        return eventsOf(server.posts.poll(10, TimeUnit.SECONDS));
    }

    private static List<String> eventsOf(String body) {
        JsonObject batch = JsonParser.parseString(body).getAsJsonObject();
        // Every batch must carry the uid given at login.
        assertEquals("42", batch.get("uid").getAsString());
        List<String> events = new ArrayList<>();
        for (JsonElement element : batch.getAsJsonArray("events")) {
            JsonObject report = element.getAsJsonObject();
            JsonObject event = report.getAsJsonObject("event");
            // The label comes from name, else from key, else from event.
            JsonElement name = event.has("name") ? event.get("name") : event.has("key") ? event.get("key") : event.get("event");
            // Revenue is appended as Gson prints it, so a 0.25 double turns into "AD_EVENT click
            // 0.25".
            events.add(report.get("type").getAsString() + " " + name.getAsString()
                    + (event.has("revenue") ? " " + event.get("revenue") : ""));
        }
        return events;
    }

    @Test
    public void eventLoggedAfterLoginReachesTheServerWithItsFields() throws Exception {
        loginAndDrain();

        // Unlike logNormal in a later test, nothing but a wait follows this call before the post
        // is read.
        Events.log("level_up", Collections.<String, Object>singletonMap("level", 3), true);

        JsonObject batch = JsonParser.parseString(server.posts.poll(10, TimeUnit.SECONDS)).getAsJsonObject();
        JsonArray events = batch.getAsJsonArray("events");
        // Only the last entry is checked, since the batch may also hold other events.
        JsonObject report = events.get(events.size() - 1).getAsJsonObject();
        assertEquals("NORMAL", report.get("type").getAsString());
        assertEquals("level_up", report.getAsJsonObject("event").get("name").getAsString());
        assertEquals(3, report.getAsJsonObject("event").getAsJsonObject("values").get("level").getAsInt());
    }

    @Test
    public void eventsWaitForTheLoginsPrefixThenGoFilteredInOnePost() throws Exception {
        Events.log("shop", Collections.<String, Object>singletonMap("item", "sword"), true);
        Events.log("shop", Collections.<String, Object>singletonMap("item", "sword"), true);
        Events.logNormal("tap", "mark");
        Events.logNormal("tap", "mark");
        Events.logAd("max", "video", "full", "rewarded", "click", 0.5F);
        Events.logAd("max", "video", "full", "rewarded", "click", 0.25D);
        Events.logNormalForJson("bad_json", "{not json");
        Events.logNormalForJson("good_json", "{\"a\":1}");
        Events.logUserEvent("first_pay", 1);
        Events.logUserStatus("vip_turn_on", "1");
        // Waits 200 ms to show that no post goes out while the prefix is empty.
        assertNull("nothing is sent before a prefix is stored", server.posts.poll(200, TimeUnit.MILLISECONDS));

        login();

        List<String> events = nextPost();
        // The two identical shop logs come out once, and so do the two identical tap logs.
        assertEquals(Collections.singletonList("NORMAL shop"), filter(events, "NORMAL shop"));
        assertEquals(Collections.singletonList("NORMAL tap"), filter(events, "NORMAL tap"));
        // logAd is called once with a float 0.5 and once with a double 0.25, and only the double
        // one arrives.
        assertEquals("the float click is dropped", Collections.singletonList("AD_EVENT click 0.25"),
                filter(events, "AD_EVENT click"));
        // Text that does not parse as JSON is dropped, and the valid JSON is kept.
        assertEquals(Collections.emptyList(), filter(events, "NORMAL bad_json"));
        assertEquals(Collections.singletonList("NORMAL good_json"), filter(events, "NORMAL good_json"));
        assertEquals(Collections.singletonList("USER_EVENT first_pay"), filter(events, "USER_EVENT"));
        assertEquals(Collections.singletonList("USER_STATUS vip_turn_on"), filter(events, "USER_STATUS"));
    }

    @Test
    public void eventNotAskedAtOnceWaitsForThePauseOrTheNetwork() throws Exception {
        loginAndDrain();

        Events.logNormal("menu_open", "1");
        // Without a trigger, nothing is posted within 200 ms.
        assertNull(server.posts.poll(200, TimeUnit.MILLISECONDS));

        Events.onPause();
        assertEquals("NORMAL menu_open", nextPost().get(0));

        Events.logNormal("menu_close", "1");
        // A network-available event flushes the queue just as onPause did.
        EventBus.getDefault().post(EventType.NETWORK_CHANGED, true);
        assertEquals("NORMAL menu_close", nextPost().get(0));
    }

    @Test
    public void whatFailsToSendGoesWithALaterSend() throws Exception {
        // The first send goes to a port where nothing listens, so it fails and the event has to
        // stay queued.
        SharedPrefs.saveString(app, "KEY_URL_PREFIX", Loop.deadUrl());
        Events.log("lost_once", Collections.<String, Object>singletonMap("try", 1), true);
        login();

        List<String> sent = new ArrayList<>();
        long end = System.currentTimeMillis() + 10_000;
        // onPause is repeated about every 200 ms for up to 10 s. Every body is collected, because
        // the failed event may come in any later batch.
        while (!sent.contains("NORMAL lost_once") && System.currentTimeMillis() < end) {
            Events.onPause();
            String body = server.posts.poll(200, TimeUnit.MILLISECONDS);
            if (body != null) {
                sent.addAll(eventsOf(body));
            }
        }
        assertTrue(sent.contains("NORMAL lost_once"));
    }

    /**
     * Matches by prefix, so "AD_EVENT click" also finds "AD_EVENT click 0.25".
     */
    private static List<String> filter(List<String> events, String prefix) {
        List<String> found = new ArrayList<>();
        for (String event : events) {
            if (event.startsWith(prefix)) found.add(event);
        }
        return found;
    }
}
