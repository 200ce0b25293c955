// Stand-in for AdFalcon's rewarded video ad: there is no ad service here, so it is never ready.
package com.noqoush.adfalcon.android.sdk.video.reward;

import android.app.Activity;
import android.content.Context;

public class ADFRewardedVideoAd {

    public ADFRewardedVideoAd(Context context) {
    }

    public void setListener(ADFRewardedVideoAdListener listener) {
    }

    public void requestAd(String siteId, Object targetingParams) {
    }

    public boolean isReady() {
        return false;
    }

    public void show(Activity activity) {
    }
}
