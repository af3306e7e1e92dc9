/*
 * Static entry point for event tracking: init(Application) creates one shared EventReporter, and
 * each log method drops empty keys, applies EventFilter where used, wraps the data in an event
 * model and hands it to the reporter with an immediate flag. User events and "_turn_on" user
 * statuses are also forwarded by reflection to an optional tracking class. Login, pause, resume
 * and network-up notices go to the same reporter; onLoginSuccess first stores the uid and server
 * URLs in SharedPrefs on the main-thread handler. Until init(Application) has created the
 * reporter, the public methods only log an error or return.
 */
package com.appsflyer.events;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import filter.EventFilter;

import model.AdEvent;
import model.Event;
import model.MapEvent;
import model.NormalEvent;
import model.UserEvent;
import model.UserStatusEvent;

import com.appsflyer.LogTools;
import com.appsflyer.adjust.SharedPrefs;
import com.appsflyer.publish.ContextHolder;

import app.core.AppContextHolder;
import eventbus.EventBus;
import eventbus.EventListener;
import eventbus.EventType;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Events {

    private static String TAG = "appsflyer_events";
    /**
     * Set only by init(Application) and never cleared here; its null check is how every entry
     * point tells whether init has run.
     */
    private static EventReporter eventReport;

    /**
     * Does nothing and creates no reporter, so logging still needs init(Application).
     */
    public static void init() {
    }

    public static void init(Application application) {

        // The application is handed to ContextHolder on every call, but the reporter and the
        // core-version event are created only once.
        ContextHolder.setContext(application);
        if (eventReport == null) {
            eventReport = new EventReporter();
            Log.v(TAG, "init core_version: 2.0.40");

            // Sent with immediate true, but it still passes through log and so through EventFilter
            // like any other map event.
            Events.log("newbyear_lib_ver", new HashMap<String, Object>() {
                {
                    put("name", "core");
                    put("value", "2.0.40");
                }
            }, true);

            // Registered once; only a NETWORK_CHANGED payload equal to Boolean.TRUE tells the
            // reporter the network is up, and null or false is ignored.
            EventBus.getDefault().register(new EventListener() {
                @Override
                public void onEvent(EventType type, Object available) {
                    if (Boolean.TRUE.equals(available)) {
                        onNetworkConnected();
                    }
                }
            }, EventType.NETWORK_CHANGED);
        }


        try {
            // Sits outside the once-only block, so each init call registers another callback; only
            // onActivityPaused does work, forwarding every activity pause to Events.onPause, and a
            // registration failure is swallowed.
            application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {

                @Override
                public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

                }

                @Override
                public void onActivityStarted(Activity activity) {

                }

                @Override
                public void onActivityResumed(Activity activity) {
                }

                @Override
                public void onActivityPaused(Activity activity) {
                    Events.onPause();
                }

                @Override
                public void onActivityStopped(Activity activity) {

                }

                @Override
                public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

                }

                @Override
                public void onActivityDestroyed(Activity activity) {

                }
            });
        } catch (Exception e) {
        }

    }


    /**
     * Tracking log events
     *
     * @param eventName attribute
     * @param values    extra attribute
     */
    public static void log(String eventName, Map<String, Object> values) {
        // Uses immediate = false.
        log(eventName, values, false);
    }

    /**
     * Tracking log events
     *
     * @param eventName attribute
     * @param values    extra attribute
     */
    public static void log(String eventName, Map<String, Object> values, boolean immediate) {
        if (eventReport == null) {
            Log.e(TAG, "Please call init first!");
            return;
        }

        Log.v(TAG, "called log...");

        if (TextUtils.isEmpty(eventName)) {
            return;
        }

        // A false result from the filter drops the event before any model is built.
        boolean ret = EventFilter.getInstance().filterEvent(eventName, values);
        if (!ret) { //事件被过滤了
            Log.v(TAG, "filter pass: " + eventName);
            return;
        }
        // Map events use the same "NORMAL" type string as logNormal.
        reportEvent("NORMAL", new MapEvent(eventName, values), immediate);
    }

    /**
     * Tracking when user do ad stuff.
     */
    public static void logAd(String sdk, String type, String display, String format, String event, double revenue) {
        if (eventReport == null) {
            Log.e(TAG, "Please call init first!");
            return;
        }

        Log.v(TAG, "called logAd...sdk: " + sdk + " type: " + type + " event: " + event + " revenue: " + revenue);
        // The two-argument reportEvent sends with immediate true, and this double overload does
        // not drop "click" events.
        reportEvent("AD_EVENT", new AdEvent(sdk, type, display, format, event, revenue));
    }

    /**
     * Tracking when user do ad stuff.
     */
    public static void logAd(String sdk, String type, String display, String format, String event, float revenue) {
        if (eventReport == null) {
            Log.e(TAG, "Please call init first!");
            return;
        }

        Log.v(TAG, "called logAd...sdk: " + sdk + " type: " + type + " event: " + event + " revenue: " + revenue);
        // The match is exact and case-sensitive, and a null event does not equal "click", so it is
        // still reported.
        if (TextUtils.equals(event, "click")) {
            return;
        }
        reportEvent("AD_EVENT", new AdEvent(sdk, type, display, format, event, revenue));
    }

    /**
     * Tracking normal events.
     */
    public static void logNormal(String originalKey, String hardClickMark) {
        logNormal(originalKey, hardClickMark, false);
    }

    /**
     * Tracking normal events.
     */
    public static void logNormal(String originalKey, String hardClickMark, boolean immediate) {
        if (eventReport == null) {
            Log.e(TAG, "Please call init first!");
            return;
        }

        Log.v(TAG, "called logNormal...");

        if (TextUtils.isEmpty(originalKey)) {
            return;
        }
        // The filter sees the hard-click mark as well as the key; false drops the event.
        boolean ret = EventFilter.getInstance().filterNormalEvent(originalKey, hardClickMark);
        if (!ret) {
            Log.v(TAG, "filter pass: " + originalKey);
            return;
        }
        reportEvent("NORMAL", new NormalEvent(originalKey, hardClickMark), immediate);
    }

    /**
     * Tracking log events
     *
     * @param eventName attribute
     * @param values    {"key":"value","key2","value2"...}
     */
    public static void logNormalForJson(String eventName, String values) {
        logNormalForJson(eventName, values, false);
    }

    /**
     * Tracking log events
     *
     * @param eventName attribute
     * @param values    {"key":"value","key2","value2"...}
     */
    public static void logNormalForJson(String eventName, String values, boolean immediate) {
        if (eventReport == null) {
            Log.e(TAG, "Please call init first!");
            return;
        }

        Log.v(TAG, "called logNormalForJson...");

        try {
            // Parses the whole string as one JSON object; a malformed string raises JSONException,
            // which is printed, and nothing is logged.
            JSONObject json = new JSONObject(values);
            Iterator<String> iterator = json.keys();
            Map<String, Object> map = new HashMap<>();
            while (iterator.hasNext()) {
                String key = iterator.next();
                // Values keep their JSON types, so numbers stay numbers and a nested object stays
                // a JSONObject in the map.
                map.put(key, json.get(key));
            }
            // An empty object "{}" logs nothing; any other map goes through log, including its
            // filter.
            if (!map.isEmpty()) {
                log(eventName, map, immediate);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /***
     * Counting user events
     */
    public static void logUserEvent(String eventKey, int hardClickMark) {
        logUserEvent(eventKey, hardClickMark, false);
    }

    /***
     * Counting user events
     */
    public static void logUserEvent(String eventKey, int hardClickMark, boolean immediate) {
        if (eventReport == null) {
            Log.e(TAG, "Please call init first!");
            return;
        }

        Log.v(TAG, "called logUserEvent...name: " + eventKey);

        if (TextUtils.isEmpty(eventKey)) {
            return;
        }
        // Reported before the key is forwarded, so the report is made even if forwarding fails.
        reportEvent("USER_EVENT", new UserEvent(eventKey, hardClickMark), immediate);

        // Every non-empty user-event key is forwarded; if the target class is absent the failure
        // is only printed.
        trackEvent(eventKey);
    }

    /***
     * Counting user Status
     */

    public static void logUserStatus(String statusKey, String hardData) {
        logUserStatus(statusKey, hardData, false);
    }

    /***
     * Counting user Status
     */
    public static void logUserStatus(String statusKey, String hardData, boolean immediate) {

        if (eventReport == null) {
            Log.e(TAG, "Please call init first!");
            return;
        }

        Log.v(TAG, "called logUserStatus...name: " + statusKey);

        if (TextUtils.isEmpty(statusKey)) {
            return;
        }
        reportEvent("USER_STATUS", new UserStatusEvent(statusKey, hardData), immediate);

        // Only keys ending in "_turn_on" are forwarded, so "push_turn_on" is tracked while
        // "push_turn_off" is only reported.
        if (statusKey.endsWith("_turn_on")) {
            trackEvent(statusKey);
        }

    }

    public static void setLogDebug(boolean flag) {
        //没有用到
    }

    public static void onLoginStateChanged(boolean state) {

        Log.v(TAG, "called onLoginStateChanged: " + state);

        if (eventReport == null) {
            Log.e(TAG, "Please call init first!");
            return;
        }

        // The state goes straight to the reporter; the call is logged even before the init check.
        eventReport.setLoginState(state);

    }

    /***
     * 用户登录成功后调用，保存 uid 与服务器地址
     */
    public static void onLoginSuccess(final String uid, final String url) {

        if (eventReport == null) {
            Log.e(TAG, "Please call init first!");
            return;
        }

        // Both values must be non-empty, which also keeps the charAt in the posted task from
        // seeing an empty string.
        if (TextUtils.isEmpty(uid) || TextUtils.isEmpty(url)) {
            Log.e(TAG, "uid or urlPrefix is empty");
            return;
        }

        Log.v(TAG, "called onLoginSuccess...");
        // The work runs later on the main-thread handler, not on the calling thread.
        AppContextHolder.getHandler().post(new Runnable() {
            @Override
            public void run() {
                LogTools.v(TAG, "onLoginSuccess called uid: = " + uid + " url: " + url);
                String newUrl = url;
                if (newUrl.charAt(newUrl.length() - 1) == '/') {
                    newUrl = newUrl.substring(0, newUrl.length() - 1);
                }
                //put wss url
                SharedPrefs.saveString(ContextHolder.getContext(), "KEY_WSS_URL", newUrl);
                String buildUrl = newUrl.replace("wss:", "https:");
                LogTools.v(TAG, "onLoginSuccess called buildUrl: " + buildUrl);

                SharedPrefs.saveString(ContextHolder.getContext(), "KEY_UID", uid);
                SharedPrefs.saveString(ContextHolder.getContext(), "KEY_URL_PREFIX", buildUrl);
                // Runs only after the uid, WSS URL and prefix have been written with synchronous
                // commits.
                eventReport.syncAfterLogin();
            }
        });
    }

    /**
     * Package-private hook for the NETWORK_CHANGED listener; it returns quietly, without the init
     * error log used elsewhere.
     */
    static void onNetworkConnected() { //网络连接上后回调
        if (eventReport == null) {
            return;
        }
        eventReport.onNetworkConnected();

    }

    public static void onPause() {
        Log.v(TAG, "called onPause");
        if (eventReport == null) {
            Log.e(TAG, "Please call init first!");
            return;
        }
        eventReport.onPause();
    }

    /**
     * A missing reporter is ignored without an error log, and since onActivityResumed is empty,
     * the host must call this itself.
     */
    public static void onResume() {
        Log.v(TAG, "called onResume");
        if (eventReport != null) {
            eventReport.onResume();
        }
    }

    private static void reportEvent(String type, Event event) {
        // Defaults immediate to true, the opposite of the public overloads; both logAd methods
        // rely on it.
        reportEvent(type, event, true);
    }

    private static void reportEvent(String type, Event event, boolean immediate) {
        // check if evenreport is init
        if (eventReport == null) {
            Log.e(TAG, "Please call init first!");
            return;
        }
        eventReport.report(type, event, immediate);
    }

    /**
     * Finds a public static trackEventByInternalKey(String) on a class loaded by name, so that
     * class is optional; every failure, including an exception thrown inside the method, is
     * printed and swallowed.
     */
    private static void trackEvent(String key) {
        try {
            Class<?> clazz = Class.forName("com.appsflyer.AdjustSdk");
            Method adjustMethod = clazz.getMethod("trackEventByInternalKey", String.class);
            // The null receiver works only for a static method; on an instance method invoke
            // throws NullPointerException, which the final catch takes.
            adjustMethod.invoke(null, key);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (Exception e) { //其他情况
            e.printStackTrace();
        }
    }

}
