// Stand-in for the Unity engine's player view: a plain FrameLayout that takes the activity's calls,
// and UnitySendMessage, which hands each message to the game side that the host sets.
package com.unity3d.player;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.view.InputEvent;
import android.widget.FrameLayout;

public class UnityPlayer extends FrameLayout {

    /** The game's scripts, which receive what is sent to a game object's method. */
    public interface GameSide {
        void onMessage(String gameObject, String method, String message);
    }

    public static volatile GameSide gameSide;

    private final IUnityPlayerLifecycleEvents lifecycleEvents;

    public UnityPlayer(Context context) {
        this(context, null);
    }

    public UnityPlayer(Context context, IUnityPlayerLifecycleEvents lifecycleEvents) {
        super(context);
        this.lifecycleEvents = lifecycleEvents;
    }

    public static void UnitySendMessage(String gameObject, String method, String message) {
        GameSide side = gameSide;
        if (side != null) {
            side.onMessage(gameObject, method, message);
        }
    }

    public void newIntent(Intent intent) {
    }

    public void destroy() {
        removeAllViews();
    }

    public void quit() {
        if (lifecycleEvents != null) {
            lifecycleEvents.onUnityPlayerQuitted();
        }
    }

    public void pause() {
    }

    public void resume() {
    }

    public void start() {
    }

    public void stop() {
    }

    public void lowMemory() {
    }

    public void configurationChanged(Configuration configuration) {
    }

    public void windowFocusChanged(boolean hasFocus) {
    }

    public boolean injectEvent(InputEvent event) {
        return false;
    }
}
