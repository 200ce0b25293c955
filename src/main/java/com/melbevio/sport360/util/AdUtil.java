/*
 * Holds one process-wide interstitial in a static field. loadInterstitial requests a new one
 * unless a loaded one is waiting, and showInterstitial shows it only once it has loaded. Banner
 * and medium-rectangle views come from one helper that sets the size and starts loading before the
 * view is returned to be attached.
 */
package com.melbevio.sport360.util;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

/**
 * AdMob banners, medium rectangles and the home screen's interstitial.
 */
public class AdUtil {

    /**
     * Shared by every activity; it is built on the application context rather than on the activity
     * passed in.
     */
    private static InterstitialAd interstitialAd;

    /**
     * A loaded interstitial is kept until it is shown.
     */
    public static void loadInterstitial(Activity activity) {
        // An ad that is still loading is not yet loaded, so a second call during a load replaces
        // it with a fresh request.
        if (interstitialAd == null || !interstitialAd.isLoaded()) {
            interstitialAd = new InterstitialAd(activity.getApplicationContext());
            interstitialAd.loadAd(new AdRequest.Builder().build());
        }
    }

    public static void showInterstitial(Activity activity) {
        // Does nothing when no load was started or none has finished yet.
        if (interstitialAd != null && interstitialAd.isLoaded()) {
            interstitialAd.show();
        }
    }

    public static View getBannerAdView(Context context) {
        return getAdView(context, AdSize.BANNER);
    }

    public static View getMRectAdView(Context context) {
        return getAdView(context, AdSize.MEDIUM_RECTANGLE);
    }

    private static View getAdView(Context context, AdSize adSize) {
        AdView adView = new AdView(context);
        adView.setAdSize(adSize);
        // Loading starts before the caller attaches the view.
        adView.loadAd(new AdRequest.Builder().build());
        return adView;
    }
}
