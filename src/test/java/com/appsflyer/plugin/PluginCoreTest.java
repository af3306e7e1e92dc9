/*
 * Starts the game activities under Robolectric and checks how the plugin core wires them up: the
 * registered game API, the activity it holds, the foreground flag and the splash mask over the
 * player view. A game-side hook records each call as method and message in received. This lets the
 * ad tests read, in order, the callbacks that a rewarded video, an interstitial or a banner
 * produce. The last test switches to the script bridge and records the scripts it hands to the
 * engine hook.
 */
package com.appsflyer.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.ViewGroup;

import com.appsflyer.AppsFlyerState;
import com.appsflyer.ad.AdManager;
import com.appsflyer.publish.ContextHolder;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import app.settings.ConfigParser;
import app.settings.ConfigState;
import app.utils.SplashManager;
import game.bridge.GameJsBridge;
import layaair.game.browser.ConchJNI;
import unity.UnityCallPluginApi;

@RunWith(RobolectricTestRunner.class)
public class PluginCoreTest {
    private final List<String> received = new ArrayList<>();

    @Before
    public void setUp() {
        // Each call to the game side is stored as "method message", e.g. onReward "bonus".
        UnityPlayer.gameSide = (gameObject, method, message) -> received.add(method + " " + message);
        // Each test gets fresh state and config objects, since both are process-wide singletons
        // that the tests change.
        ConfigState.getInstance().state = new ConfigState.State();
        ConfigParser.getInstance().setConfig(new ConfigParser.Config());
    }

    private Activity start() {
        // setup() runs create, start and resume, so the core already holds the activity when this
        // returns.
        return Robolectric.buildActivity(com.appsflyer.plugin.unity.v1903.UnityPlayerActivity.class).setup().get();
    }

    @Test
    public void gameActivityStartsThroughThePluginCore() {
        ActivityController<com.appsflyer.plugin.unity.v1903.UnityPlayerActivity> controller =
                Robolectric.buildActivity(com.appsflyer.plugin.unity.v1903.UnityPlayerActivity.class).setup();
        Activity activity = controller.get();

        assertTrue(PluginApiRegistry.getInstance().getApi() instanceof UnityCallPluginApi);
        assertSame(activity, AppsFlyerPluginCore.getInstance().activity);
        assertSame(activity.getApplication(), ContextHolder.getContext());
        assertTrue(AppsFlyerState.isForeground);
        ViewGroup content = activity.findViewById(android.R.id.content);
        assertTrue(content.getChildAt(0) instanceof UnityPlayer);
        // Child 0 is the player view, and child 1 is the splash mask added on top of it.
        assertEquals("the splash mask lies over the game", 2, content.getChildCount());

        // the core shows the splash once a process, so its fade-out is tried here
        SplashManager.getInstance().fadeOutAndRemove();
        assertEquals("the mask stays while it fades", 2, content.getChildCount());
        long fadeStart = SystemClock.uptimeMillis();
        // Idling the paused main looper runs the fade's delayed work and moves the clock along
        // with it, which is why uptime advances by 500 ms or more.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(SystemClock.uptimeMillis() - fadeStart >= 500);
        assertEquals(1, content.getChildCount());

        controller.pause();
        assertFalse(AppsFlyerState.isForeground);
        controller.stop().destroy();
        // Destroying the activity clears the core's reference to it.
        assertEquals(null, AppsFlyerPluginCore.getInstance().activity);
    }

    @Test
    public void olderGameActivityRegistersTheUnityApi() {
        // The API is cleared first, so the assertion below can only pass if this activity
        // registers it.
        PluginApiRegistry.getInstance().setApi(null);
        Robolectric.buildActivity(com.appsflyer.plugin.unity.v1902.UnityPlayerActivity.class).setup();
        assertTrue(PluginApiRegistry.getInstance().getApi() instanceof UnityCallPluginApi);
    }

    @Test
    public void rewardedVideoRewardReachesTheGame() {
        start();
        assertTrue(AdManager.getInstance().hasRewardedVideo("bonus"));

        AdManager.getInstance().showRewardedVideo("bonus");

        // Showing the video produces start, reward and close at once, each with the placement as a
        // quoted JSON string.
        assertEquals(3, received.size());
        assertEquals("onRewardedVideoAdPlayStart \"bonus\"", received.get(0));
        assertEquals("onReward \"bonus\"", received.get(1));
        assertEquals("onRewardedVideoAdClosed \"bonus\"", received.get(2));
    }

    @Test
    public void interstitialIsRefusedInsideTheIntervalAndUnsampledShownAfterIt() throws Exception {
        start();
        // Scale is set to 0.2, and the test then waits 250 ms before the first show.
        ConfigParser.getInstance().getConfig().configData.scale = 0.2F;
        Thread.sleep(250);

        AdManager.getInstance().showInterstitialAd("level");
        // The second show, made straight after the first, is refused, so only one show-and-close
        // pair is recorded.
        AdManager.getInstance().showInterstitialAd("level");
        assertEquals(2, received.size());
        assertEquals("onInterstitialAdShow \"level\"", received.get(0));
        assertEquals("onInterstitialAdClose \"level\"", received.get(1));

        Thread.sleep(250);
        ConfigState.getInstance().state.ratio = 0F;
        AdManager.getInstance().showInterstitialAd("level");
        assertEquals("a ratio of 0 samples none", 2, received.size());

        // After another 250 ms and with a ratio of 1, the show goes through and adds a second
        // pair, for 4 calls in all.
        ConfigState.getInstance().state.ratio = 1F;
        AdManager.getInstance().showInterstitialAd("level");
        assertEquals(4, received.size());
    }

    @Test
    public void bannerShowsInTheGameViewAndHides() {
        Activity activity = start();
        // The player view, child 0 of the content frame, is where the banner gets attached.
        ViewGroup player = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);

        AdManager.getInstance().showBannerAd(Gravity.BOTTOM);
        assertEquals(1, player.getChildCount());
        AdManager.getInstance().hideBannerAd();
        assertEquals(0, player.getChildCount());

        // Banner callbacks carry an empty quoted string as their message.
        assertEquals("onBannerShow \"\"", received.get(0));
        assertEquals("onBannerClose \"\"", received.get(1));
    }

    @Test
    public void layaGameRunsCallsAsScriptOnceTheGameIsUp() {
        final List<String> scripts = new ArrayList<>();
        // Each script the bridge would run is captured here instead.
        ConchJNI.engine = scripts::add;
        PluginApiRegistry.getInstance().setApi(new GameJsBridge());

        AppsFlyerPluginCore.getInstance().gameInitSuccess = false;
        PluginBridge.getInstance().onReward("bonus");
        // The same call produces no script before the game reports a successful init.
        assertTrue(scripts.isEmpty());

        AppsFlyerPluginCore.getInstance().gameInitSuccess = true;
        PluginBridge.getInstance().onReward("bonus");
        // The script is the method name followed directly by the quoted argument.
        assertEquals("onReward\"bonus\"", scripts.get(0));
    }
}
