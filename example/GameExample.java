import com.appsflyer.ad.AdManager;
import com.appsflyer.plugin.unity.v1903.UnityPlayerActivity;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The game's part, under Robolectric as the Android host: start the game activity, ask for a
 * rewarded video and an interstitial, and print what the game receives.
 */
@RunWith(RobolectricTestRunner.class)
public class GameExample {

    @Test
    public void play() {
        UnityPlayer.gameSide = (gameObject, method, message) ->
                System.out.println("game received: " + gameObject + "." + method + "(" + message + ")");

        Robolectric.buildActivity(UnityPlayerActivity.class).setup();

        System.out.println("game asks for a rewarded video");
        if (AdManager.getInstance().hasRewardedVideo("daily_bonus")) {
            AdManager.getInstance().showRewardedVideo("daily_bonus");
        }
        System.out.println("game asks for an interstitial");
        AdManager.getInstance().showInterstitialAd("level_end");
    }
}
