/*
 * Holds the one plug-in api that PluginBridge reads on each call; until setApi runs, bridge calls
 * are dropped.
 */
package com.appsflyer.plugin;

public class PluginApiRegistry {
    private static final PluginApiRegistry INSTANCE = new PluginApiRegistry();

    private AppsFlyerCallPluginApi api;

    public static PluginApiRegistry getInstance() {
        return INSTANCE;
    }

    public void setApi(AppsFlyerCallPluginApi api) {
        this.api = api;
    }

    public AppsFlyerCallPluginApi getApi() {
        return api;
    }
}
