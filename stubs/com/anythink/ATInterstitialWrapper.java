// Stand-in for the ad network's interstitial: every load fills at once, and a show is displayed
// and hidden again, each step driving the AppLovin listener calls.
package com.anythink;

import android.app.Activity;

import com.applovin.mediation.MaxAdListener;

public class ATInterstitialWrapper {
    protected MaxAdListener listener;
    private boolean ready;

    public ATInterstitialWrapper(String unitId, Activity activity) {
    }

    public void setListener(MaxAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        ready = true;
        listener.onAdLoaded(null);
    }

    public boolean isReady() {
        return ready;
    }

    public void showAd(String placement) {
        if (!ready) {
            return;
        }
        ready = false;
        listener.onAdDisplayed(null);
        watched();
        listener.onAdHidden(null);
    }

    /** What happens between display and hide. */
    protected void watched() {
    }
}
