package unity;

import com.appsflyer.plugin.AppsFlyerCallPluginApi;
import com.unity3d.player.UnityPlayer;

/**
 * Hands each call to the Unity game: the method of the plug-in's game object, with the JSON.
 */
public class UnityCallPluginApi extends AppsFlyerCallPluginApi {
    public static final String GAME_OBJECT = "PluginReceiver";

    @Override
    protected boolean callGame(String method, String json) {
        UnityPlayer.UnitySendMessage(GAME_OBJECT, method, json);
        return true;
    }
}
