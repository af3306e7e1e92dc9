/*
 * Keeps one banner view per process and adds it to, or removes it from, the container passed to
 * init. Showing adds the plain colored view at a 50dp height with the given gravity. Hiding
 * detaches it from whatever parent holds it. Each does nothing if the banner is already in that
 * state, and every listener call carries the static bannerEntry.
 */
package com.appsflyer.ad;

import android.app.Activity;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * The banner slot: shown in the game's container at a gravity (top or bottom), hidden on request.
 */
public class AppsFlyerBanner {
    private static final AppsFlyerBanner INSTANCE = new AppsFlyerBanner();

    /**
     * Public and static, so the host can change it between calls; it starts empty.
     */
    public static String bannerEntry = "";

    private AdListener adListener = null;
    private ViewGroup container;
    private View bannerView;

    private AppsFlyerBanner() {
    }

    public static AppsFlyerBanner getInstance() {
        return INSTANCE;
    }

    public AppsFlyerBanner setAdListener(AdListener adListener) {
        this.adListener = adListener;
        return this;
    }

    /**
     * Must run before showBannerAd, which returns early while no container is set.
     */
    public AppsFlyerBanner init(Activity activity, ViewGroup container) {
        this.container = container;
        bannerView = new View(activity);
        bannerView.setBackgroundColor(Color.rgb(0xF2, 0xB1, 0x34));
        bannerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (adListener != null) adListener.onAdClicked(bannerEntry);
            }
        });
        return this;
    }

    /** @param position the banner's gravity in the container, such as Gravity.BOTTOM */
    public void showBannerAd(int position) {
        // Returning when the view already has a parent stops a second show from adding it twice,
        // which addView would refuse.
        if (container == null || bannerView.getParent() != null) {
            return;
        }
        // Converts 50dp to pixels for this screen, for example 100 px at a density of 2.0.
        int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50,
                container.getResources().getDisplayMetrics());
        container.addView(bannerView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, height, position));
        if (adListener != null) adListener.onAdShow(bannerEntry);
    }

    public void hideBannerAd() {
        if (bannerView == null || bannerView.getParent() == null) {
            return;
        }
        ((ViewGroup) bannerView.getParent()).removeView(bannerView);
        if (adListener != null) adListener.onAdClosed(bannerEntry);
    }
}
