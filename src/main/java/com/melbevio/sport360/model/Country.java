/*
 * Holds one country, with names in two languages, a flag URL, a type and a priority, and carries
 * it across Parcels. The Parcel constructor reads fields in exactly the order writeToParcel writes
 * them. getName picks the name to show from the current layout direction.
 */
package com.melbevio.sport360.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.melbevio.sport360.util.DisplayUtil;

public class Country extends BaseModel {

    public static final long serialVersionUID = 1L;
    /**
     * These negative ids label favourites groups, and they are kept apart from one another by
     * distinct values from -1000 to -1004.
     */
    public static final int COUNTRY_ID_FAV_CLUB_TEAMS = -1000;
    public static final int COUNTRY_ID_FAV_NATIONAL_TEAMS = -1001;
    public static final int COUNTRY_ID_FAV_TOP_LEAGUES = -1002;
    public static final int COUNTRY_ID_FAV_WORLD_LEAGUES = -1003;
    public static final int COUNTRY_ID_FAV_INTERNATIONAL_LEAGUES = -1004;

    /**
     * Possible values of country_type.
     */
    public static final int COUNTRY_TYPE_COUNTRY = 0;
    public static final int COUNTRY_TYPE_INTERNATIONAL = 1;
    public static final int COUNTRY_TYPE_WORLD = 2;
    public long country_id;

    public String country_name_ar;
    public String country_code;
    public String country_name_en;
    public int country_type;
    public String country_flag;
    public int country_priority;
    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        public Country createFromParcel(Parcel in) {
            return new Country(in);
        }

        public Country[] newArray(int size) {
            return new Country[size];
        }
    };

    public Country() {
    }

    /**
     * Reads must match writeToParcel field for field (long, three strings, int, string, int); a
     * change to one order without the other shifts every later field.
     */
    public Country(Parcel in) {
        country_id = in.readLong();
        country_name_ar = in.readString();
        country_code = in.readString();
        country_name_en = in.readString();
        country_type = in.readInt();
        country_flag = in.readString();
        country_priority = in.readInt();
    }


    @Override
    public int describeContents() {
        return 0;
    }


    @Override
    public String getIconURL() {
        return country_flag;
    }

    @Override
    public String getName() {

        // In left-to-right layouts the English name is returned even when it is null; in
        // right-to-left layouts the Arabic name is used and falls back to English only when the
        // Arabic name is null.
        if (!DisplayUtil.isRTL())
            return country_name_en;
        else
            return country_name_ar != null ? country_name_ar : country_name_en;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(country_id);
        dest.writeString(country_name_ar);
        dest.writeString(country_code);
        dest.writeString(country_name_en);
        dest.writeInt(country_type);
        dest.writeString(country_flag);
        dest.writeInt(country_priority);
    }
}
