/*
 * Hosts the Unity player as the whole content view and passes focus, memory, configuration, intent
 * and input callbacks on to it. Each create, start, resume, pause, stop and destroy callback is
 * also reported to the AppsFlyerPluginCore singleton after the player has handled it. onCreate can
 * finish early, and then mUnityPlayer stays null; the lifecycle methods check for that before
 * touching the player.
 */
package com.appsflyer.plugin.unity.v1902;

import crypto.StringCrypto;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Window;

import com.appsflyer.plugin.AppsFlyerPluginCore;
import com.unity3d.player.UnityPlayer;

import unity.UnityCallPluginApi;

public class UnityPlayerActivity extends Activity {
   protected UnityPlayer mUnityPlayer;

   /**
    * Subclass hook; the default returns its input unchanged, which is null when the intent has no
    * such extra.
    */
   protected String updateUnityCommandLineArguments(String cmdLine) {
      return cmdLine;
   }

   @Override protected void onCreate(Bundle savedInstanceState) {
      requestWindowFeature(Window.FEATURE_NO_TITLE);
      super.onCreate(savedInstanceState);

      // A second instance brought to the front of an existing task is closed again
      if (!isTaskRoot() && (getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
         Log.e(StringCrypto.decrypt(new byte[]{}, ""), StringCrypto.decrypt(new byte[]{}, ""));
         // Returning here skips player creation and plugin init entirely for this instance.
         finish();
         return;
      }
      // The extra is read, passed through the hook and written back before the player is
      // constructed.
      String cmdLine = updateUnityCommandLineArguments(getIntent().getStringExtra(
            StringCrypto.decrypt(new byte[]{}, "")));
      getIntent().putExtra(StringCrypto.decrypt(new byte[]{}, ""), cmdLine);

      mUnityPlayer = new UnityPlayer(this);
      setContentView(mUnityPlayer);
      mUnityPlayer.requestFocus();

      // init comes before onActivityCreated and receives the player view as the container for ads.
      AppsFlyerPluginCore.getInstance().init(this, new UnityCallPluginApi(), mUnityPlayer);
      AppsFlyerPluginCore.getInstance().onActivityCreated(this, savedInstanceState);

   }

   @Override protected void onNewIntent(Intent intent) {
      // Replacing the stored intent makes later getIntent calls return the newest intent rather
      // than the launch one.
      setIntent(intent);
      if (this.mUnityPlayer != null) {
         this.mUnityPlayer.newIntent(intent);
      }

   }

   // Quit Unity
   @Override protected void onDestroy() {
      // The outer catch keeps any failure here from escaping onDestroy; if super.onDestroy throws,
      // the plugin's destroy notification is skipped.
      try {
         if (mUnityPlayer != null) {
            try {
               // quit is the fallback only when destroy throws.
               mUnityPlayer.destroy();
            } catch (Exception e) {
               mUnityPlayer.quit();
            }
         }
         super.onDestroy();
         AppsFlyerPluginCore.getInstance().onActivityDestroyed(this);
      } catch (Exception ex) {

      }
   }

   // Pause Unity
   @Override protected void onPause() {
      // Platform first, then the player, then the plugin, so PAUSE is posted after the player has
      // paused.
      super.onPause();
      if (mUnityPlayer != null) {
         mUnityPlayer.pause();
      }
      AppsFlyerPluginCore.getInstance().onActivityPaused(this);
   }

   // Resume Unity
   @Override protected void onResume() {
      // The plugin's RESUME event and the splash attach happen after the player has resumed.
      super.onResume();
      if (mUnityPlayer != null) {
         mUnityPlayer.resume();
      }
      AppsFlyerPluginCore.getInstance().onActivityResumed(this);
   }

   @Override protected void onStart() {
      super.onStart();
      if (mUnityPlayer != null) {
         mUnityPlayer.start();
      }
      AppsFlyerPluginCore.getInstance().onActivityStarted(this);
   }

   @Override protected void onStop() {
      super.onStop();
      if (mUnityPlayer != null) {
         mUnityPlayer.stop();
      }
      AppsFlyerPluginCore.getInstance().onActivityStopped(this);
   }

   // Low Memory Unity
   @Override public void onLowMemory() {
      super.onLowMemory();
      if (this.mUnityPlayer != null) {
         this.mUnityPlayer.lowMemory();
      }
   }

   // Trim Memory Unity
   @Override public void onTrimMemory(int level) {
      super.onTrimMemory(level);
      // Only the critical running level reaches the player; other trim levels go to the superclass
      // alone.
      if (level == TRIM_MEMORY_RUNNING_CRITICAL && mUnityPlayer != null) {
         mUnityPlayer.lowMemory();
      }
   }

   @Override public void onConfigurationChanged(Configuration newConfig) {
      super.onConfigurationChanged(newConfig);
      if (mUnityPlayer != null) {
         mUnityPlayer.configurationChanged(newConfig);
      }
   }

   // Notify Unity of the focus change.
   @Override public void onWindowFocusChanged(boolean hasFocus) {
      super.onWindowFocusChanged(hasFocus);
      if (mUnityPlayer != null) {
         mUnityPlayer.windowFocusChanged(hasFocus);
      }
   }

   // Force event injection by overriding dispatchKeyEvent().
   @Override public boolean dispatchKeyEvent(KeyEvent event) {
      // Only multi-key events are injected here; other keys take normal dispatch and reach
      // onKeyDown or onKeyUp if no view handles them.
      if (event.getAction() == KeyEvent.ACTION_MULTIPLE && mUnityPlayer != null) {
         return mUnityPlayer.injectEvent(event);
      }
      return super.dispatchKeyEvent(event);
   }

   // Pass any events not handled by (unfocused) views straight to UnityPlayer
   @Override public boolean onKeyUp(int keyCode, KeyEvent event) {
      // The player's return value is reported as whether the event was handled.
      return mUnityPlayer.injectEvent(event);
   }

   @Override public boolean onKeyDown(int keyCode, KeyEvent event) {
      return mUnityPlayer.injectEvent(event);
   }

   @Override public boolean onTouchEvent(MotionEvent event) {
      return mUnityPlayer.injectEvent(event);
   }

   @Override public boolean onGenericMotionEvent(MotionEvent event) {
      return mUnityPlayer.injectEvent(event);
   }
}
