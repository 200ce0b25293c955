/*
 * Holds one league table as parsed fields: round, group and stage ids and names, Arabic and
 * English titles, the owning league and its team rows. Standings sort by display name, which
 * depends on the current text direction, and take their icon from the league.
 */
package com.melbevio.sport360.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

import com.melbevio.sport360.util.DisplayUtil;

import java.util.List;

public class Standing extends BaseModel implements Comparable<Standing> {
    public static final long serialVersionUID = 1L;

    public static final Parcelable.Creator<Standing> CREATOR = new Parcelable.Creator<Standing>() {
        public Standing createFromParcel(Parcel in) {
            return new Standing(in);
        }

        public Standing[] newArray(int size) {
            return new Standing[size];
        }
    };
    public long round_id;
    public String round_name;
    public long group_id;
    public String group_name;
    public long stage_id;
    public String stage_name;
    public String standing_name_ar;
    public String standing_name_en;
    public League league;
    public List<StandingTeam> standing_teams;

    public Standing(Parcel in) {

    }

    @Override
    public int compareTo(@NonNull Standing standing) {
        // Ordering goes through getName, so two standings can sort differently after the text
        // direction changes.
        return getName().compareTo(standing.getName());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String getIconURL() {
        return league.getIconURL();
    }

    @Override
    public String getName() {
        // Left-to-right returns standing_name_en even when it is null; right-to-left prefers the
        // Arabic name and falls back to English only when the Arabic one is missing.
        if (!DisplayUtil.isRTL())
            return standing_name_en;
        return standing_name_ar != null ? standing_name_ar : standing_name_en;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

    }
}
