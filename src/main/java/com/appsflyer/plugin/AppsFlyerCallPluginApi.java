package com.appsflyer.plugin;

/**
 * The game's side of the plug-in: each call to the game is a method name and its JSON argument.
 */
public abstract class AppsFlyerCallPluginApi {
    protected abstract boolean callGame(String method, String json);
}
