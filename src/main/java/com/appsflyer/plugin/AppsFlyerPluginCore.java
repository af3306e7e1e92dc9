package com.appsflyer.plugin;

import ab.ActivityLifecycleHelper;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appsflyer.AdjustSdk;
import com.appsflyer.AppsFlyerState;
import com.appsflyer.ad.AdManager;
import com.umeng.analytics.MobclickAgent;

import a.EncodedText;
import hz.EventDispatcher;
import hz.EventType;
import ia.ActivityRecorder;
import kc.SplashManager;

public class AppsFlyerPluginCore {

	public interface StringCallback {
		void onResult(String action, String value);
	}

	private static AppsFlyerPluginCore INSTANCE;

	static {
		INSTANCE = new AppsFlyerPluginCore();
	}

	private AppsFlyerPluginCore() {
	}

	public static AppsFlyerPluginCore getInstance() {
		return INSTANCE;
	}

	public Activity activity = null;
	public boolean activityInitSuccess = false;
	public boolean gameInitSuccess = false;

	private boolean splashIsShowed = false;

	public void init(Activity activity, AppsFlyerCallPluginApi api, ViewGroup uiView) {
		com.appsflyer.plugin.PluginApiRegistry.getInstance().setApi(api);

		this.activity = activity;
		activityInitSuccess = true;
		AdManager.getInstance().init(activity, uiView);
	}

	public void onActivityCreated(@NonNull final Activity activity, @Nullable Bundle savedInstanceState) {
		// ActivityRecorder注册
		ActivityRecorder.getInstance().record(activity);

	}

	public void onActivityResult(@NonNull final Activity activity, final int requestCode, final int resultCode, final Intent data) {

	}

	public void onActivityResumed(@NonNull final Activity activity) {
		AppsFlyerState.isForeground = true;

		EventDispatcher.getInstance().dispatch(EventType.RESUME, null);

		MobclickAgent.onResume(activity);
		AdjustSdk.onResume();

		ActivityLifecycleHelper.onResume(activity);

		Log.v(EncodedText.decode(new byte[]{},""), EncodedText.decode(new byte[]{},"")+activity.getClass().getSimpleName());

		if (!splashIsShowed) {
			try {
				SplashManager.getInstance().showSplash(activity, (ViewGroup) activity.getWindow().getDecorView().findViewById(android.R.id.content));
			} catch (Exception e) {
				e.printStackTrace();
			}
			splashIsShowed = true;
		}
	}

	public void onActivityPaused(@NonNull final Activity activity) {
		AppsFlyerState.isForeground = false;

		EventDispatcher.getInstance().dispatch(EventType.PAUSE, null);

		MobclickAgent.onPause(activity);
		AdjustSdk.onPause();
	}

	public void onActivityStarted(@NonNull final Activity activity) {

	}

	public void onActivityStopped(@NonNull final Activity activity) {

	}

	public void onActivityDestroyed(@NonNull final Activity activity) {
		ActivityLifecycleHelper.onDestroy(activity);
	}

}
