/*
 * Wraps a single rewarded-video ad unit in a process-wide singleton, in the same shape as the
 * interstitial wrapper. init needs the unit id already set, hooks SDK callbacks that forward to
 * the AdListener with the current entry, and starts the first load. Failed loads or displays retry
 * through the shared handler with exponential backoff. hasRewardedVideo adds a recovery step: if
 * an ad was displayed but no close arrived within 45 seconds, the next query forces a fresh load.
 */
package com.appsflyer.ad;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import com.anythink.ATRewardVideoAdWrapper;
import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;

import app.core.AppContextHolder;

public class AppsFlyerRewarded {
	private static final String TAG = "AppsFlyerRewarded";
	private static final AppsFlyerRewarded INSTANCE = new AppsFlyerRewarded();

	private ATRewardVideoAdWrapper videoAd;
	private String unitId = "";
	private int adFailedCnt = 0;
	/**
	 * Epoch milliseconds of the last display, cleared to 0 on close. A non-zero value means an ad
	 * was shown but not yet closed.
	 */
	private long lastShowAdTime = 0;
	private AdListener adListener = null;
	
	/**
	 * Static so the reward, show and close callbacks report the entry given to the latest
	 * showRewardedVideo call.
	 */
	public static String videoEntry = "";

	private AppsFlyerRewarded() {
	}

	public static AppsFlyerRewarded getInstance() {
		return INSTANCE;
	}

	/**
	 * Returns without creating an ad when the unit id is empty or the literal text "null", leaving
	 * videoAd null and every readiness check false.
	 */
	public AppsFlyerRewarded init(Activity activity) {
		if (TextUtils.isEmpty(unitId)) {
			Log.e(TAG, "unit is is empty");
			return this;
		}

		if (TextUtils.equals(unitId, "null")) {
			Log.e(TAG, "unit is is null");
			return this;
		}

		videoAd = ATRewardVideoAdWrapper.getInstance(unitId, activity);
		videoAd.setListener(new MaxRewardedAdListener() {
            @Override
            public void onRewardedVideoStarted(MaxAd maxAd) {

            }

            @Override
            public void onRewardedVideoCompleted(MaxAd maxAd) {

            }

            @Override
            public void onUserRewarded(MaxAd maxAd, MaxReward maxReward) {
                // The reward is forwarded from this callback only; video start and completion are
                // ignored.
                if (adListener != null) adListener.onAdRewarded(videoEntry);
            }

            @Override
            public void onAdLoaded(MaxAd maxAd) {
                if (adListener != null) adListener.onAdLoaded(videoEntry);
				resetTryReloadAd();
            }

            @Override
            public void onAdLoadFailed(String adUnitId, MaxError maxError) {
                Log.e(TAG, "onRewardedVideoAdFailed: " + maxError.getAdLoadFailureInfo());
                if (adListener != null) adListener.onAdLoadFailed(videoEntry);
				tryReloadAd();
            }

            @Override
            public void onAdDisplayed(MaxAd maxAd) {
				lastShowAdTime = System.currentTimeMillis();
                if (adListener != null) adListener.onAdShow(videoEntry);
				resetTryReloadAd();
            }

            @Override
            public void onAdHidden(MaxAd maxAd) {
                // Clearing the display time stops hasRewardedVideo from forcing a reload once the
                // ad has closed normally.
                lastShowAdTime = 0;
				if (adListener != null) adListener.onAdClosed(videoEntry);
				resetTryReloadAd();
				if (videoAd != null) videoAd.loadAd();
            }

            @Override
            public void onAdClicked(MaxAd maxAd) {
                if (adListener != null) adListener.onAdClicked(videoEntry);
            }

            @Override
            public void onAdDisplayFailed(MaxAd maxAd, MaxError maxError) {
                Log.e(TAG, "onAdDisplayFailed: " + maxError.getAdLoadFailureInfo());
				tryReloadAd();
            }
        });
		videoAd.loadAd();
		return this;
	}

	/**
	 * A ready ad returns true immediately. Otherwise it checks for an ad that was displayed but
	 * never closed.
	 */
	public boolean hasRewardedVideo(String location) {
		if (videoAd == null) return false;
		if (videoAd.isReady()) return true;

		// Example: displayed at time t and queried at t+50000 ms with no close. 50000 > 45000, so
		// the stamp is cleared, a load starts, and false is returned this time. The stamp is
		// cleared so the reload fires only once per stuck display.
		if (lastShowAdTime > 0 && (System.currentTimeMillis() - lastShowAdTime) > 45000) {
			lastShowAdTime = 0;
			videoAd.loadAd();
		}
		return false;
	}

	public void showRewardedVideo(String entry) {
		if (hasRewardedVideo(entry)) {
			videoEntry = entry;
			videoAd.showAd(videoEntry);
		}
	}

	public AppsFlyerRewarded setAdListener(AdListener adListener) {
		this.adListener = adListener;
		return this;
	}

	public AppsFlyerRewarded setUnitId(String unitId) {
		this.unitId = unitId;
		return this;
	}

	private final Runnable loadAdRunnable = new Runnable() {
        @Override
        public void run() {
            if (videoAd != null) {
                videoAd.loadAd();
            }
        }
    };

	/**
	 * Backoff is 2^adFailedCnt ms with the exponent capped at 9: 1, 2, 4 ms and so on, up to 512
	 * ms from the tenth consecutive failure.
	 */
	private void tryReloadAd() {
		if (adFailedCnt > 9) {
			adFailedCnt = 9;
		}
		// 指数退避
		int delay = (int) Math.pow(2, adFailedCnt);
		AppContextHolder.getHandler().postDelayed(loadAdRunnable, delay);
		adFailedCnt++;
	}

	private void resetTryReloadAd() {
		adFailedCnt = 0;
	}
}
