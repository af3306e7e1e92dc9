/*
 * One shared Gson, used by the bridge, the event reporter and the socket session.
 */
package com.appsflyer;

import com.google.gson.Gson;

public class GameSdk {
    private static final Gson GSON = new Gson();

    public static Gson getGson() {
        return GSON;
    }
}
