// Stand-in for AdFalcon's banner view: an empty view that loads nothing.
package com.noqoush.adfalcon.android.sdk;

import android.content.Context;
import android.widget.FrameLayout;

public class ADFView extends FrameLayout {

    public ADFView(Context context) {
        super(context);
    }

    public void destroy() {
    }
}
