// Stand-in for the ad network's rewarded video: as the interstitial, and a shown video is watched
// to its end and rewarded.
package com.anythink;

import android.app.Activity;

import com.applovin.mediation.MaxRewardedAdListener;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps one wrapper per unit id, made on first request; when watched, it reports start, completion
 * and reward to the listener, in that order.
 */
public class ATRewardVideoAdWrapper extends ATInterstitialWrapper {
    private static final Map<String, ATRewardVideoAdWrapper> INSTANCES = new HashMap<>();

    private ATRewardVideoAdWrapper(String unitId, Activity activity) {
        super(unitId, activity);
    }

    public static synchronized ATRewardVideoAdWrapper getInstance(String unitId, Activity activity) {
        ATRewardVideoAdWrapper wrapper = INSTANCES.get(unitId);
        if (wrapper == null) {
            wrapper = new ATRewardVideoAdWrapper(unitId, activity);
            INSTANCES.put(unitId, wrapper);
        }
        return wrapper;
    }

    public void setListener(MaxRewardedAdListener listener) {
        super.setListener(listener);
    }

    @Override
    protected void watched() {
        MaxRewardedAdListener rewardedListener = (MaxRewardedAdListener) listener;
        rewardedListener.onRewardedVideoStarted(null);
        rewardedListener.onRewardedVideoCompleted(null);
        rewardedListener.onUserRewarded(null, null);
    }
}
