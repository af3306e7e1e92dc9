/*
 * Each public method sends one SDK callback to the game method of the same name, through call,
 * which encodes the argument with the shared Gson. The api is looked up in the registry on every
 * call. An api set later therefore takes effect at once, and while none is set the callback is
 * dropped without error. Entry strings become JSON strings, so "daily_bonus" arrives quoted as
 * "\"daily_bonus\"" and a null entry as "null". Billing lists arrive as JSON arrays of the items'
 * fields.
 */
package com.appsflyer.plugin;

import com.appsflyer.BillingIapUnconsumedItem;
import com.appsflyer.BillingItemDetails;
import com.appsflyer.BillingSubscriptionItem;
import com.appsflyer.GameSdk;

import java.util.List;

/**
 * Hands the SDK's callbacks to the game through the registered plug-in api.
 */
public class PluginBridge {
    private static final PluginBridge INSTANCE = new PluginBridge();

    public static PluginBridge getInstance() {
        return INSTANCE;
    }

    private void call(String method, Object arg) {
        AppsFlyerCallPluginApi api = PluginApiRegistry.getInstance().getApi();
        if (api != null) {
            // The boolean that callGame returns is not checked.
            api.callGame(method, GameSdk.getGson().toJson(arg));
        }
    }

    public void onRewardedVideoAdPlayStart(String entry) {
        call("onRewardedVideoAdPlayStart", entry);
    }

    public void onRewardedVideoAdPlayClicked(String entry) {
        call("onRewardedVideoAdPlayClicked", entry);
    }

    public void onReward(String entry) {
        call("onReward", entry);
    }

    public void onRewardedVideoAdClosed(String entry) {
        call("onRewardedVideoAdClosed", entry);
    }

    public void onInterstitialAdShow(String entry) {
        call("onInterstitialAdShow", entry);
    }

    public void onInterstitialAdClicked(String entry) {
        call("onInterstitialAdClicked", entry);
    }

    public void onInterstitialAdClose(String entry) {
        call("onInterstitialAdClose", entry);
    }

    public void onBannerShow(String entry) {
        call("onBannerShow", entry);
    }

    public void onBannerClicked(String entry) {
        call("onBannerClicked", entry);
    }

    public void onBannerClose(String entry) {
        call("onBannerClose", entry);
    }

    public void onBillingIapItemDetails(List<BillingItemDetails> items) {
        call("onBillingIapItemDetails", items);
    }

    public void onBillingSubscribeItemDetails(List<BillingItemDetails> items) {
        call("onBillingSubscribeItemDetails", items);
    }

    public void onBillingIapUnconsumedItemUpdated(List<BillingIapUnconsumedItem> items) {
        call("onBillingIapUnconsumedItemUpdated", items);
    }

    public void onBillingSubscribeUpdated(List<BillingSubscriptionItem> items) {
        call("onBillingSubscribeUpdated", items);
    }
}
