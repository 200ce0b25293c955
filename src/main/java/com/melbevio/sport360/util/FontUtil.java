package com.melbevio.sport360.util;

import android.content.Context;
import android.graphics.Typeface;
import android.widget.TextView;

public class FontUtil {

    /**
     * Sets the app's text family (sans-serif), keeping the view's bold or italic style.
     */
    public static void setDefaultTypeface(Context context, TextView textView) {
        Typeface current = textView.getTypeface();
        textView.setTypeface(Typeface.create(Typeface.SANS_SERIF, current == null ? Typeface.NORMAL : current.getStyle()));
    }
}
