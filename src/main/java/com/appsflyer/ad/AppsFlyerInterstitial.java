/*
 * Wraps a single interstitial ad unit in a process-wide singleton. init builds the ad object from
 * a unit id that must already be set, hooks SDK callbacks that forward to the AdListener with the
 * current entry, and starts the first load. Failures schedule a reload on the shared handler with
 * a growing delay, while a successful load, display or close resets that delay. The time of the
 * last display or close is kept for callers that space out interstitials.
 */
package com.appsflyer.ad;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import com.anythink.ATInterstitialWrapper;
import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxError;

import app.core.AppContextHolder;

import java.util.Date;

public class AppsFlyerInterstitial {
	private static final String TAG = "AppsFlyerInterstitial";
	private static final AppsFlyerInterstitial INSTANCE = new AppsFlyerInterstitial();

	private ATInterstitialWrapper interstitialAd;
	/**
	 * Epoch milliseconds of the last display or close; 0 means never shown.
	 */
	private long lastShowInterstitialTime = 0;
	private AdListener adListener = null;
	private String unitId = "";
	/**
	 * Consecutive failures, used as the backoff exponent and reset on any success.
	 */
	private int adFailedCnt = 0;

	/**
	 * Static so the callbacks report the entry passed to the most recent showInterstitialAd call.
	 */
	public static String interstitialEntry = "";

	private AppsFlyerInterstitial() {
	}

	public static AppsFlyerInterstitial getInstance() {
		return INSTANCE;
	}

	/**
	 * Returns without creating an ad when the unit id is empty or the literal text "null".
	 * hasInterstitialAd then stays false.
	 */
	public AppsFlyerInterstitial init(Activity activity) {
		if (TextUtils.isEmpty(unitId)) {
			Log.e(TAG, "unit is is empty");
			return this;
		}

		if (TextUtils.equals(unitId, "null")) {
			Log.e(TAG, "unit is is null");
			return this;
		}

		interstitialAd = new ATInterstitialWrapper(unitId, activity);
		interstitialAd.setListener(new MaxAdListener() {
            @Override
            public void onAdLoaded(MaxAd maxAd) {
                if (adListener != null) adListener.onAdLoaded(interstitialEntry);
				resetTryReloadAd();
            }

            @Override
            public void onAdLoadFailed(String adUnitId, MaxError maxError) {
                Log.e(TAG, "onInterstitialAdLoadFail: " + maxError.getAdLoadFailureInfo());
                if (adListener != null) adListener.onAdLoadFailed(interstitialEntry);
				tryReloadAd();
            }

            @Override
            public void onAdDisplayed(MaxAd maxAd) {
                if (adListener != null) adListener.onAdShow(interstitialEntry);
				updateShowAdTime();
				resetTryReloadAd();
            }

            @Override
            public void onAdHidden(MaxAd maxAd) {
				// After a close the next ad is loaded at once and the backoff restarts, so the
				// following show has a fresh ad.
				resetTryReloadAd();
				if (interstitialAd != null) interstitialAd.loadAd();
				if (adListener != null) adListener.onAdClosed(interstitialEntry);
				// Stamped again on close so the gap is measured from when the user dismissed the
				// ad.
				updateShowAdTime();
            }

            @Override
            public void onAdClicked(MaxAd maxAd) {
                if (adListener != null) adListener.onAdClicked(interstitialEntry);
            }

            @Override
            public void onAdDisplayFailed(MaxAd maxAd, MaxError maxError) {
                Log.e(TAG, "onAdDisplayFailed: " + maxError.getAdLoadFailureInfo());
				tryReloadAd();
            }
        });
		interstitialAd.loadAd();
		return this;
	}

	/**
	 * The location is ignored; readiness comes only from the single ad object.
	 */
	public boolean hasInterstitialAd(String location) {
		if (interstitialAd == null) return false;
		if (interstitialAd.isReady()) return true;
		return false;
	}

	public void showInterstitialAd(String entry) {
		if (hasInterstitialAd(entry)) {
			// Stored before showAd so callbacks fired during display carry this entry.
			interstitialEntry = entry;
			interstitialAd.showAd(interstitialEntry);
		}
	}

	public long getLastShowInterstitialTime() {
		return lastShowInterstitialTime;
	}

	public void updateShowAdTime() {
		lastShowInterstitialTime = (new Date()).getTime();
	}

	public AppsFlyerInterstitial setAdListener(AdListener adListener) {
		this.adListener = adListener;
		return this;
	}

	public AppsFlyerInterstitial setUnitId(String unitId) {
		this.unitId = unitId;
		return this;
	}

	private final Runnable loadAdRunnable = new Runnable() {
        @Override
        public void run() {
			if (interstitialAd != null) {
                interstitialAd.loadAd();
            }
        }
    };

	/**
	 * The delay is 2^adFailedCnt ms with the exponent capped at 9. The first failure waits 1 ms,
	 * the fourth 8 ms, and from the tenth on each waits 512 ms.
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
