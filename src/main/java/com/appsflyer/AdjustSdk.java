package com.appsflyer;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.appsflyer.adjust.AppState;

import java.util.Map;

/**
 * The SDK's side of Adjust: lifecycle calls, and the events that Events forwards by key.
 */
public class AdjustSdk {

    public static void onResume() {
        Adjust.onResume();
    }

    public static void onPause() {
        Adjust.onPause();
    }

    /** Tracks the event whose token is the key, with the extra parameters as callback parameters. */
    public static void trackEventByInternalKey(String key) {
        AdjustEvent event = new AdjustEvent(key);
        for (Map.Entry<String, String> param : AppState.getExtraParams().entrySet()) {
            event.addCallbackParameter(param.getKey(), param.getValue());
        }
        Adjust.trackEvent(event);
    }
}
