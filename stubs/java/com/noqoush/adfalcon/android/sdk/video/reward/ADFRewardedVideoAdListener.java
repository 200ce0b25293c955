// Stand-in for AdFalcon's rewarded video listener.
package com.noqoush.adfalcon.android.sdk.video.reward;

import com.noqoush.adfalcon.android.sdk.constant.ADFErrorCode;

public interface ADFRewardedVideoAdListener {

    void onRewarded(String type, int amount);

    void onRewardedVideoAdClosed();

    void onRewardedVideoAdFailedToLoad(ADFErrorCode errorCode, String message);

    void onRewardedVideoAdFailedToOpen(ADFErrorCode errorCode, String message);

    void onRewardedVideoAdLeftApplication();

    void onRewardedVideoAdLoaded(ADFRewardedVideoAd rewardedVideoAd);

    void onRewardedVideoAdOpened();

    void onRewardedVideoEnded();

    void onRewardedVideoStarted();
}
