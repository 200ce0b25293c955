/*
 * Holds a venue id and its venue_name_ar and venue_name_an names, parcelled in that order. The
 * display name follows the text direction, and the icon is always an empty string.
 */
package com.melbevio.sport360.model;

import android.annotation.SuppressLint;
import android.os.Parcel;
import android.os.Parcelable;

import com.melbevio.sport360.util.DisplayUtil;

@SuppressLint("ParcelCreator")
public class Venue extends BaseModel {
    public static final long serialVersionUID = 1L;
    public static final Parcelable.Creator<Venue> CREATOR = new Parcelable.Creator<Venue>() {
        public Venue createFromParcel(Parcel in) {
            return new Venue(in);
        }

        public Venue[] newArray(int size) {
            return new Venue[size];
        }
    };
    public long venue_id;
    public String venue_name_ar;
    public String venue_name_an;

    /**
     * The read order must match writeToParcel: the id, then venue_name_ar, then venue_name_an.
     */
    public Venue(Parcel in) {
        venue_id = in.readLong();
        venue_name_ar = in.readString();
        venue_name_an = in.readString();
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String getIconURL() {
        return "";
    }

    @Override
    public String getName() {
        // Left-to-right returns venue_name_an even when it is null; right-to-left tries
        // venue_name_ar, then venue_name_an, then an empty string.
        if (!DisplayUtil.isRTL())
            return venue_name_an;
        return venue_name_ar != null ? venue_name_ar : venue_name_an != null ? venue_name_an : "";
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(venue_id);
        dest.writeString(venue_name_ar);
        dest.writeString(venue_name_an);
    }
}
