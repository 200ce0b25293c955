// Stand-in for Twitter Kit's entry point: the list timelines here need no keys or session, so
// there is nothing to set up.
package com.twitter.sdk.android.core;

import android.content.Context;

public class Twitter {

    public static void initialize(Context context) {
    }
}
