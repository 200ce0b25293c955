package com.melbevio.sport360.util;

import android.content.Context;
import android.support.v4.content.ContextCompat;

import com.melbevio.sport360.R;

/**
 * The colours that tell home, away and draw apart, and good from bad, in charts and results.
 */
public class ColorUtil {

    public static int getHomeColor(Context context) {
        return ContextCompat.getColor(context, R.color.colorHome);
    }

    public static int getAwayColor(Context context) {
        return ContextCompat.getColor(context, R.color.colorAway);
    }

    public static int getDrawColor(Context context) {
        return ContextCompat.getColor(context, R.color.colorDraw);
    }

    public static int getGreenColor(Context context) {
        return ContextCompat.getColor(context, R.color.colorGreen);
    }

    public static int getRedColor(Context context) {
        return ContextCompat.getColor(context, R.color.colorRed);
    }
}
