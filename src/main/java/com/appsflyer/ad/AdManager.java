/*
 * Routes the app's ad requests to three singleton ad-unit wrappers (rewarded, interstitial,
 * banner) and forwards their callbacks to PluginBridge. init starts MediationSdk first, then
 * installs a listener on each wrapper and initialises it, so the has/show/hide methods only
 * delegate once init has run. Interstitial display is gated twice, by a sampling check on the
 * ConfigState ratio and by a minimum gap since the last interstitial. That gap is shared with
 * rewarded video, because closing a rewarded ad also stamps the interstitial show time.
 */
package com.appsflyer.ad;

import app.utils.AppUtils;

import android.app.Activity;
import android.util.Log;
import android.view.ViewGroup;

import com.appsflyer.MediationSdk;

import app.settings.ConfigParser;
import app.settings.ConfigState;

import crypto.StringCrypto;

import com.appsflyer.plugin.PluginBridge;

import java.util.Date;

public class AdManager {
    /**
     * Eagerly created singleton; the private constructor keeps getInstance the only way to reach
     * it.
     */
    private static final AdManager INSTANCE = new AdManager();
    private static final String TAG = StringCrypto.decrypt(new byte[]{}, "");

    private AdManager() {
    }

    public static AdManager getInstance() {
        return INSTANCE;
    }

    /**
     * The SDK is initialised before any unit so the wrappers load against a started SDK. Each
     * wrapper's init returns early without an ad object if its unit id was not set beforehand.
     */
    public void init(Activity activity, ViewGroup bannerContainer) {
        MediationSdk.initSdk(activity);
        initRewardedAd(activity);
        initInterstitialAd(activity);
        initBannerAd(activity, bannerContainer);
    }

    /**
     * The location is passed through unchanged; the wrapper decides readiness.
     */
    public boolean hasRewardedVideo(String location) {
        return AppsFlyerRewarded.getInstance().hasRewardedVideo(location);
    }

    public void showRewardedVideo(String entry) {
        AppsFlyerRewarded.getInstance().showRewardedVideo(entry);
    }

    public boolean hasInterstitialAd(String location) {
        return AppsFlyerInterstitial.getInstance().hasInterstitialAd(location);
    }

    /**
     * Shows an interstitial only if both gates pass; each rejection is logged and returns without
     * touching the wrapper.
     */
    public void showInterstitialAd(String entry) {
        // Skips the ad whenever AppUtils.shouldSample returns false for the configured ratio.
        if (!AppUtils.shouldSample(ConfigState.getInstance().getRatio())) {
            Log.v(TAG, StringCrypto.decrypt(new byte[]{}, ""));
            return;
        }

        // Enforces a minimum gap of getScale() seconds, since it is multiplied by 1000 to compare
        // against milliseconds. Example: a scale of 30 gives 30000 ms, so if the last show or
        // close was 10000 ms ago, 10000 < 30000 and the call returns. The stored time starts at 0,
        // so the first call passes this check.
        if ((new Date()).getTime() - AppsFlyerInterstitial.getInstance().getLastShowInterstitialTime() < ConfigParser.getInstance().getScale() * 1000.0F) {
            Log.v(TAG, StringCrypto.decrypt(new byte[]{}, ""));
            return;
        }
        AppsFlyerInterstitial.getInstance().showInterstitialAd(entry);
    }

    public void showBannerAd(int position) {
        AppsFlyerBanner.getInstance().showBannerAd(position);
    }

    public void hideBannerAd() {
        AppsFlyerBanner.getInstance().hideBannerAd();
    }

    /**
     * Listener that maps rewarded events onto the rewarded-video callbacks of PluginBridge, then
     * starts loading.
     */
    private void initRewardedAd(Activity activity) {
        AppsFlyerRewarded.getInstance()
                .setAdListener(
                        new AdListener() {
                            @Override
                            public void onAdShow(String entry) {
                                PluginBridge.getInstance().onRewardedVideoAdPlayStart(entry);
                            }

                            @Override
                            public void onAdClicked(String entry) {
                                PluginBridge.getInstance().onRewardedVideoAdPlayClicked(entry);
                            }

                            @Override
                            public void onAdRewarded(String entry) {
                                PluginBridge.getInstance().onReward(entry);
                            }

                            @Override
                            public void onAdClosed(String entry) {
                                PluginBridge.getInstance().onRewardedVideoAdClosed(entry);
                                // Closing a rewarded video also restarts the interstitial gap, so
                                // an interstitial cannot follow immediately after it.
                                AppsFlyerInterstitial.getInstance().updateShowAdTime();
                            }

                            // Load results are not forwarded; the wrappers retry failed loads
                            // themselves.
                            @Override
                            public void onAdLoadFailed(String entry) {
                            }

                            @Override
                            public void onAdLoaded(String entry) {
                            }
                        }
                )
                .init(activity);
    }

    private void initInterstitialAd(Activity activity) {
        AppsFlyerInterstitial.getInstance()
                .setAdListener(
                        new AdListener() {
                            @Override
                            public void onAdShow(String entry) {
                                PluginBridge.getInstance().onInterstitialAdShow(entry);
                            }

                            @Override
                            public void onAdClicked(String entry) {
                                PluginBridge.getInstance().onInterstitialAdClicked(entry);
                            }

                            @Override
                            public void onAdClosed(String entry) {
                                PluginBridge.getInstance().onInterstitialAdClose(entry);
                            }

                            @Override
                            public void onAdLoadFailed(String entry) {
                            }

                            @Override
                            public void onAdLoaded(String entry) {
                            }

                            @Override
                            public void onAdRewarded(String entry) {
                            }
                        }
                )
                .init(activity);
    }

    /**
     * The banner wrapper also needs the container view the banner is placed in.
     */
    private void initBannerAd(Activity activity, ViewGroup bannerContainer) {
        AppsFlyerBanner.getInstance()
                .setAdListener(
                        new AdListener() {
                            @Override
                            public void onAdShow(String entry) {
                                PluginBridge.getInstance().onBannerShow(entry);
                            }

                            @Override
                            public void onAdClicked(String entry) {
                                PluginBridge.getInstance().onBannerClicked(entry);
                            }

                            @Override
                            public void onAdClosed(String entry) {
                                PluginBridge.getInstance().onBannerClose(entry);
                            }

                            @Override
                            public void onAdLoadFailed(String entry) {
                            }

                            @Override
                            public void onAdLoaded(String entry) {
                            }

                            @Override
                            public void onAdRewarded(String entry) {
                            }
                        }
                )
                .init(activity, bannerContainer);
    }
}
