/*
 * Keeps one process-wide instance that connects a host activity to analytics, ads, billing, socket
 * and event-bus services, then relays that activity's lifecycle callbacks to them. init must run
 * before the lifecycle methods, since it registers the plugin API and stores the activity. Resume
 * and pause flip AppsFlyerState.isForeground, post RESUME or PAUSE on the default EventBus, and
 * notify analytics and billing. The first resume in the process also tries to attach the splash
 * view.
 */
package com.appsflyer.plugin;

import ab.ActivityLifecycleHelper;
import app.billing.BillingManager;
import app.billing.ServerClock;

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
import com.appsflyer.events.Events;
import com.appsflyer.socket.NetworkChangedReceiver;
import com.appsflyer.socket.SocketManager;
import com.umeng.analytics.MobclickAgent;

import crypto.StringCrypto;
import eventbus.EventBus;
import eventbus.EventType;
import ia.ActivityRecorder;
import app.utils.SplashManager;

public class AppsFlyerPluginCore {

	public interface StringCallback {
		void onResult(String action, String value);
	}

	/**
	 * Built eagerly in the static block, so getInstance returns the same non-null object from
	 * first use.
	 */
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

	/**
	 * Set after the first attach attempt even when attachTo throws, so the splash is tried at most
	 * once per process.
	 */
	private boolean splashIsShowed = false;

	public void init(Activity activity, AppsFlyerCallPluginApi api, ViewGroup uiView) {
		PluginApiRegistry.getInstance().setApi(api);

		// Read before activityInitSuccess is set. A second init, for example from a recreated
		// activity, rebinds ads and billing to the new activity but skips the socket, network
		// receiver and clock setup.
		boolean firstInit = !activityInitSuccess;
		this.activity = activity;
		activityInitSuccess = true;
		Events.init(activity.getApplication());
		AdManager.getInstance().init(activity, uiView);
		BillingManager.getInstance().attachActivity(activity);
		if (firstInit) {
			SocketManager.getInstance().init();
			new NetworkChangedReceiver(activity.getApplication());
			ServerClock.getInstance().init();
			SocketManager.getInstance().forceReconnect();
		}
	}

	public void onActivityCreated(@NonNull final Activity activity, @Nullable Bundle savedInstanceState) {
		// ActivityRecorder注册
		ActivityRecorder.getInstance().record(activity);

	}

	public void onActivityResult(@NonNull final Activity activity, final int requestCode, final int resultCode, final Intent data) {

	}

	public void onActivityResumed(@NonNull final Activity activity) {
		AppsFlyerState.isForeground = true;

		EventBus.getDefault().post(EventType.RESUME, null);

		MobclickAgent.onResume(activity);
		AdjustSdk.onResume();

		ActivityLifecycleHelper.onResume(activity);
		BillingManager.getInstance().onResume(activity);

		Log.v(StringCrypto.decrypt(new byte[]{},""), StringCrypto.decrypt(new byte[]{},"")+activity.getClass().getSimpleName());

		// The splash goes into the window's android.R.id.content view of whichever activity
		// resumes first, not the one passed to init.
		if (!splashIsShowed) {
			try {
				SplashManager.getInstance().attachTo(activity, activity.getWindow().getDecorView().findViewById(android.R.id.content));
			} catch (Exception e) {
				e.printStackTrace();
			}
			splashIsShowed = true;
		}
	}

	public void onActivityPaused(@NonNull final Activity activity) {
		AppsFlyerState.isForeground = false;

		EventBus.getDefault().post(EventType.PAUSE, null);

		MobclickAgent.onPause(activity);
		AdjustSdk.onPause();
		BillingManager.getInstance().onPause(activity);
	}

	public void onActivityStarted(@NonNull final Activity activity) {

	}

	public void onActivityStopped(@NonNull final Activity activity) {

	}

	public void onActivityDestroyed(@NonNull final Activity activity) {
		ActivityLifecycleHelper.onDestroy(activity);
	}

}
