/*
 * Exercises the SDK in one JUnit run. Static hooks are set first: the socket URL list points at
 * the loopback server, and UnityPlayer.gameSide prints each call to the game. Then the activity is
 * built, and each later step polls until the asynchronous work before it can be seen. The config
 * and state JSON given to the server follow the shapes SocketSession reads from a login answer: a
 * catalog of product ids and a list of purchase items.
 */
import com.appsflyer.SdkConfig;
import com.appsflyer.ad.AdManager;
import com.appsflyer.events.Events;
import com.appsflyer.plugin.unity.v1903.UnityPlayerActivity;
import com.appsflyer.socket.SocketSession;
import com.google.gson.JsonParser;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

import server.LoopbackServer;
import testing.Loop;

/**
 * The game's part, under Robolectric as the Android host, against the server stand-in: start the
 * game activity, log in, log an event, ask for a rewarded video and an interstitial, and print
 * what the game and the server receive.
 */
@RunWith(RobolectricTestRunner.class)
public class GameExample {

    @Test
    public void play() throws Exception {
        LoopbackServer server = new LoopbackServer();
        server.config = JsonParser.parseString(
                "{\"configData\":{\"catalog\":{\"iapItems\":[{\"productId\":\"gem_small\"}]}}}").getAsJsonObject();
        server.state = JsonParser.parseString(
                "{\"purchaseItems\":[{\"id\":\"gem_small\",\"orderId\":\"order-1\"}]}").getAsJsonObject();
        // Set before the activity is built, because the socket URLs are expected before init; left
        // at the default, the list is empty.
        SdkConfig.socketBaseUrls = new String[]{server.url()};
        UnityPlayer.gameSide = (gameObject, method, message) ->
                System.out.println("game received: " + gameObject + "." + method + "(" + message + ")");

        Robolectric.buildActivity(UnityPlayerActivity.class).setup();
        // isAuthenticated turns true only at CONNECTED, after the handshake reply and the login
        // answer are handled, so the login and the event below come after the stored config and
        // state.
        Loop.until(() -> SocketSession.getInstance().isAuthenticated());
        System.out.println("server received: " + server.messages.poll() + "\nserver received: " + server.messages.poll());

        Events.onLoginSuccess(server.uid, server.url());
        Events.log("level_up", Collections.<String, Object>singletonMap("level", 2), true);
        Loop.until(() -> !server.posts.isEmpty());
        System.out.println("server received the post: " + server.posts.poll());

        System.out.println("game asks for a rewarded video");
        if (AdManager.getInstance().hasRewardedVideo("daily_bonus")) {
            AdManager.getInstance().showRewardedVideo("daily_bonus");
        }
        System.out.println("game asks for an interstitial");
        AdManager.getInstance().showInterstitialAd("level_end");
        server.stop();
    }
}
