/*
 * Holds process-wide static state: an Application reference set from outside, and a string map of
 * extra parameters that callers can read or replace.
 */
package com.appsflyer.adjust;

import android.app.Application;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class AppState {

    private static Application application;

    private static Map<String, String> extraParams = new HashMap<>();

    private static Set<String> pendingKeys = new HashSet<>();

    public static void setApplication(Application application) {
        AppState.application = application;
    }

    public static Application getApplication() {
        return application;
    }

    public static Map<String, String> getExtraParams() {
        return extraParams;
    }

    /**
     * A null argument is ignored, so getExtraParams never returns null; a non-null map is kept by
     * reference, so later changes by the caller show through.
     */
    public static void setExtraParams(Map<String, String> params) {
        if (params != null) {
            extraParams = params;
        }
    }

}
