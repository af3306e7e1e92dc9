/*
 * Callbacks for an ad's lifecycle, each given the entry string the ad was shown under.
 */
package com.appsflyer.ad;

public interface AdListener {
    void onAdShow(String entry);

    void onAdClicked(String entry);

    void onAdRewarded(String entry);

    void onAdClosed(String entry);

    void onAdLoadFailed(String entry);

    void onAdLoaded(String entry);
}
