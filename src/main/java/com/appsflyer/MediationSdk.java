package com.appsflyer;

import android.app.Activity;

import com.android.game.R;
import com.appsflyer.ad.AppsFlyerInterstitial;
import com.appsflyer.ad.AppsFlyerRewarded;

public class MediationSdk {

    /** Gives the rewarded video and the interstitial their unit ids from the app's settings. */
    public static void initSdk(Activity activity) {
        AppsFlyerRewarded.getInstance().setUnitId(activity.getString(R.string.rewarded_unit_id));
        AppsFlyerInterstitial.getInstance().setUnitId(activity.getString(R.string.interstitial_unit_id));
    }
}
