// Stand-in for AdFalcon's native ad view: it loads nothing, so it stays empty.
package com.noqoush.adfalcon.android.sdk.nativead;

import android.content.Context;
import android.widget.FrameLayout;

public class ADFNativeAd extends FrameLayout {

    public ADFNativeAd(Context context) {
        super(context);
    }

    public void destroy() {
    }
}
