/*
 * Wraps one AdFalcon rewarded video ad for a fixed site id. loadRewardedVideo requests a new ad
 * when none is ready and registers this object as its listener, and showAd shows it once it is
 * ready or else logs a warning. All listener callbacks are empty, so loading and reward events
 * trigger nothing here.
 */
package com.melbevio.sport360.helper;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.noqoush.adfalcon.android.sdk.constant.ADFErrorCode;
import com.noqoush.adfalcon.android.sdk.video.reward.ADFRewardedVideoAd;
import com.noqoush.adfalcon.android.sdk.video.reward.ADFRewardedVideoAdListener;

public class AdFalconRewardedVideoAdHelper implements ADFRewardedVideoAdListener {

    public static final String SITE_ID = "Set your site id here";

    private ADFRewardedVideoAd mRewardedVideoAd;

    public boolean isReady() {
        // Ready only when an ad object exists and the SDK reports it loaded.
        return mRewardedVideoAd != null && mRewardedVideoAd.isReady();
    }

    public void loadRewardedVideo(Context context) {
        // A ready ad is kept; otherwise any earlier ad object is replaced by a fresh request.
        if (!isReady()) {
            mRewardedVideoAd = new ADFRewardedVideoAd(context);
            mRewardedVideoAd.setListener(this);
            mRewardedVideoAd.requestAd(SITE_ID, null);
        }
    }

    @Override
    public void onRewarded(String type, int amount) {

    }

    @Override
    public void onRewardedVideoAdClosed() {

    }

    @Override
    public void onRewardedVideoAdFailedToLoad(ADFErrorCode errorCode, String message) {

    }

    @Override
    public void onRewardedVideoAdFailedToOpen(ADFErrorCode errorCode, String message) {

    }

    @Override
    public void onRewardedVideoAdLeftApplication() {

    }

    @Override
    public void onRewardedVideoAdLoaded(ADFRewardedVideoAd rewardedVideoAd) {

    }

    @Override
    public void onRewardedVideoAdOpened() {

    }

    @Override
    public void onRewardedVideoEnded() {

    }

    @Override
    public void onRewardedVideoStarted() {

    }

    public void showAd(Activity activity) {
        if (isReady()) {
            mRewardedVideoAd.show(activity);
        } else {
            Log.w("AdFalconSDK", "No Ad available to be shown");
        }
    }
}
