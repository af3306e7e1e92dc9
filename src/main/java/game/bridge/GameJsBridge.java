/*
 * Forwards a plugin call into the game's JavaScript engine, but only after the plugin core reports
 * that the game finished initialising.
 */
package game.bridge;

import android.util.Log;

import com.appsflyer.plugin.AppsFlyerPluginCore;
import com.appsflyer.plugin.AppsFlyerCallPluginApi;

import crypto.StringCrypto;

import layaair.game.browser.ConchJNI;

public class GameJsBridge extends AppsFlyerCallPluginApi{

    private final String logTag;

    public GameJsBridge()
    {
        logTag = StringCrypto.decrypt(new byte[]{}, "");
    }

    @Override
    protected boolean callGame(String method, String json) {
        // Before init succeeds the call is refused: an error is logged and false tells the caller
        // nothing ran.
        if(!(AppsFlyerPluginCore.getInstance().gameInitSuccess)){

            Log.e(StringCrypto.decrypt(new byte[]{}, ""), StringCrypto.decrypt(new byte[]{}, ""));
            return false;
        }
        // The script is assembled from decrypted fragments wrapped around the method name and the
        // JSON payload, then run synchronously through the engine bridge.
        ConchJNI.RunJS(StringCrypto.decrypt(new byte[]{}, "") + method + StringCrypto.decrypt(new byte[]{}, "")
                + json + StringCrypto.decrypt(new byte[]{}, ""));
        return true;
    }

}
