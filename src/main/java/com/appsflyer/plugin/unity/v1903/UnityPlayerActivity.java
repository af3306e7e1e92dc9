/*
 * Hosts a UnityPlayer view as the activity's content and forwards lifecycle, memory,
 * configuration, focus and input callbacks to it, while reporting created, started, resumed,
 * paused, stopped and destroyed to the AppsFlyerPluginCore singleton. onCreate has to run first,
 * since it builds mUnityPlayer and hands it to the plugin core. Later callbacks guard against a
 * null player, except the key-up, key-down, touch and generic-motion handlers. The activity is
 * also the player's lifecycle listener: it moves the task to the back when the player unloads and
 * kills the process when it quits.
 */
package com.appsflyer.plugin.unity.v1903;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Window;

import com.appsflyer.plugin.AppsFlyerPluginCore;
import com.unity3d.player.IUnityPlayerLifecycleEvents;
import com.unity3d.player.UnityPlayer;

import crypto.StringCrypto;
import unity.UnityCallPluginApi;

public class UnityPlayerActivity extends Activity implements IUnityPlayerLifecycleEvents {
    protected UnityPlayer mUnityPlayer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // A window feature must be requested before any content is set, so this comes ahead of
        // setContentView below.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        // A non-root activity whose intent carries FLAG_ACTIVITY_BROUGHT_TO_FRONT logs an error
        // and finishes here. It returns before a UnityPlayer is created, so mUnityPlayer stays
        // null in that instance.
        if (!this.isTaskRoot()) {
            Intent intent = this.getIntent();
            int flags = intent.getFlags();
            // Activity was brought to front by an existing task
            if ((flags & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
                Log.e(StringCrypto.decrypt(new byte[]{}, ""), StringCrypto.decrypt(new byte[]{}, ""));
                this.finish();
                return;
            }
        }

        // The command-line extra is read, passed through the overridable
        // updateUnityCommandLineArguments hook and written back under the same key. This puts the
        // final value on the intent before UnityPlayer is constructed.
        String args = this.getIntent().getStringExtra(StringCrypto.decrypt(new byte[]{}, ""));
        args = this.updateUnityCommandLineArguments(args);
        this.getIntent().putExtra(StringCrypto.decrypt(new byte[]{}, ""), args);
        this.mUnityPlayer = new UnityPlayer(this, this);
        this.setContentView(this.mUnityPlayer);
        this.mUnityPlayer.requestFocus();
        // The plugin core gets this activity, a UnityCallPluginApi and the new player through init
        // before it receives the created callback, so the core already holds the player at that
        // point.
        AppsFlyerPluginCore.getInstance().init(this, new UnityCallPluginApi(), this.mUnityPlayer);
        AppsFlyerPluginCore.getInstance().onActivityCreated(this, savedInstanceState);
    }

    /**
     * Called by the player because this activity was passed as its lifecycle listener. The task is
     * sent to the background instead of the activity being finished.
     */
    public void onUnityPlayerUnloaded() {
        this.moveTaskToBack(true);
    }

    /**
     * Ends the whole app process by its own pid instead of finishing the activity.
     */
    public void onUnityPlayerQuitted() {
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // setIntent makes later getIntent calls return this intent. The player is forwarded the
        // intent only if it exists.
        this.setIntent(intent);
        if (this.mUnityPlayer != null) {
            this.mUnityPlayer.newIntent(intent);
        }
    }

    @Override
    protected void onDestroy() {
        // Teardown errors are swallowed at every level. If destroy throws, quit is tried instead,
        // and exceptions from super.onDestroy or the plugin callback are ignored. The plugin core
        // hears about destruction only when super.onDestroy returns normally.
        try {
            if (this.mUnityPlayer != null) {
                try {
                    this.mUnityPlayer.destroy();
                } catch (Exception destroyError) {
                    try {
                        this.mUnityPlayer.quit();
                    } catch (Exception quitError) {
                    }
                }
            }

            super.onDestroy();
            AppsFlyerPluginCore.getInstance().onActivityDestroyed(this);
        } catch (Exception ignored) {
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        if (this.mUnityPlayer != null) {
            this.mUnityPlayer.pause();
        }

        AppsFlyerPluginCore.getInstance().onActivityPaused(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        AppsFlyerPluginCore.getInstance().onActivityStarted(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        AppsFlyerPluginCore.getInstance().onActivityStopped(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (this.mUnityPlayer != null) {
            this.mUnityPlayer.resume();
        }

        AppsFlyerPluginCore.getInstance().onActivityResumed(this);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        if (this.mUnityPlayer != null) {
            this.mUnityPlayer.lowMemory();
        }

    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        // Only TRIM_MEMORY_RUNNING_CRITICAL is passed on, as the same lowMemory call that
        // onLowMemory makes. Other trim levels reach only the superclass.
        if (level == TRIM_MEMORY_RUNNING_CRITICAL && this.mUnityPlayer != null) {
            this.mUnityPlayer.lowMemory();
        }

    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        if (this.mUnityPlayer != null) {
            this.mUnityPlayer.configurationChanged(configuration);
        }

    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (this.mUnityPlayer != null) {
            this.mUnityPlayer.windowFocusChanged(hasFocus);
        }

    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only ACTION_MULTIPLE key events are injected here. Single presses take normal dispatch
        // and reach the player through onKeyDown and onKeyUp.
        if (event.getAction() == KeyEvent.ACTION_MULTIPLE && this.mUnityPlayer != null) {
            return this.mUnityPlayer.injectEvent(event);
        } else {
            return super.dispatchKeyEvent(event);
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // This handler and the three below call mUnityPlayer without a null check, so they assume
        // onCreate created the player.
        return this.mUnityPlayer.injectEvent(event);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return this.mUnityPlayer.injectEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return this.mUnityPlayer.injectEvent(event);
    }

    @Override
    public boolean onGenericMotionEvent(MotionEvent event) {
        return this.mUnityPlayer.injectEvent(event);
    }

    /**
     * Returns args unchanged, including null when the extra is absent. A subclass can override it
     * to rewrite the command line before the player is built.
     */
    protected String updateUnityCommandLineArguments(String args) {
        return args;
    }
}
