/*
 * Common base for the model classes: each one can be parceled and serialized, and each must supply
 * an icon URL and a display name.
 */
package com.melbevio.sport360.model;

import android.os.Parcelable;

import java.io.Serializable;

public abstract class BaseModel implements Parcelable, Serializable {

    public static final int PRIORITY_HOT = 100000;
    public static final int PRIORITY_EXTREMELY_IMPORTANT = 4;
    /**
     * The values do not follow the name order: IMPORTANT is 2, below VERY_IMPORTANT at 3, and HOT
     * sits far above all of them.
     */
    public static final int PRIORITY_IMPORTANT = 2;
    public static final int PRIORITY_VERY_IMPORTANT = 3;
    public static final int PRIORITY_SLIGHTLY_IMPORTANT = 1;
    public static final int PRIORITY_NOT_IMPORTANT = 0;
    public static final long serialVersionUID = 1L;

    public BaseModel() {
        super();
    }

    public abstract String getIconURL();

    public abstract String getName();

}
