/*
 * Locale and screen-metric helpers. setLanguage changes the JVM's default Locale and, when given a
 * context, pushes a copied resource configuration with that locale and its layout direction. isRTL
 * reads only the default Locale, so it reflects the last setLanguage call even without a context.
 * The metric getters read the context's current display metrics.
 */
package com.melbevio.sport360.util;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.support.v4.text.TextUtilsCompat;
import android.support.v4.view.ViewCompat;

import java.util.Locale;

public class DisplayUtil {

    /**
     * Makes the language the default Locale and applies it, with its layout direction, to the
     * context's resources. A null context only changes the default Locale.
     */
    public static void setLanguage(Context context, String language) {
        Locale locale = new Locale(language);
        Locale.setDefault(locale);
        if (context == null)
            return;
        Resources resources = context.getResources();
        // Works on a copy, so the live configuration is only replaced through updateConfiguration.
        Configuration configuration = new Configuration(resources.getConfiguration());
        configuration.setLocale(locale);
        // The layout direction follows the locale, so a right-to-left language also flips layouts.
        configuration.setLayoutDirection(locale);
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }

    public static boolean isRTL() {
        // Looks only at the default Locale and never at any context's configuration.
        return TextUtilsCompat.getLayoutDirectionFromLocale(Locale.getDefault()) == ViewCompat.LAYOUT_DIRECTION_RTL;
    }

    public static float getDensity(Context context) {
        return context.getResources().getDisplayMetrics().density;
    }

    public static int getScreenWidthPixels(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeightPixels(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }
}
