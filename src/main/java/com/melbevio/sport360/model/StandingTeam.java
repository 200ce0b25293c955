/*
 * Represents one team's row in a standing: position, points, win/draw/loss counts, goals for and
 * against, and a result label. A soft reference back to the owning Standing lets getResultColor
 * compare this row with the table's first and last rows. Rows sort by position, and name and icon
 * come from the nested Team.
 */
package com.melbevio.sport360.model;

import android.content.Context;
import android.graphics.Color;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

import com.melbevio.sport360.R;

import java.lang.ref.SoftReference;

public class StandingTeam extends BaseModel implements Comparable<StandingTeam> {
    public static final long serialVersionUID = 1L;


    public static final Parcelable.Creator<StandingTeam> CREATOR = new Parcelable.Creator<StandingTeam>() {
        public StandingTeam createFromParcel(Parcel in) {
            return new StandingTeam(in);
        }

        public StandingTeam[] newArray(int size) {
            return new StandingTeam[size];
        }
    };
    public long team_id;
    public int position;
    public int points;
    public int draws;
    public int wins;
    public int losses;
    public int goals;
    public int goal_against;
    public Team team;
    public String result;

    /**
     * Held softly so a row does not keep its table reachable; when it is unset or cleared,
     * getResultColor skips the first/last checks and uses only the keyword checks.
     */
    public SoftReference<Standing> standingSoftReference;

    public StandingTeam(Parcel in) {

    }

    /**
     * Checks run in order: an unusable result gives white; then, if the owning standing is still
     * reachable, position 0 or a result matching the top row's counts as first, and the bottom
     * row's position or result counts as last; otherwise the label is searched, ignoring case, for
     * promotion and then relegation keywords.
     */
    public int getResultColor(Context context) {
        if (!hasResult())
            return Color.WHITE;
        if (standingSoftReference != null && standingSoftReference.get() != null) {
            StandingTeam firstTeam = standingSoftReference.get().standing_teams.get(0);
            StandingTeam lastTeam = standingSoftReference.get().standing_teams.get(standingSoftReference.get().standing_teams.size() - 1);
            if (position == 0 || result.equalsIgnoreCase(firstTeam.result))
                return context.getResources().getColor(R.color.colorResultFirst);
            if (position == lastTeam.position || result.equalsIgnoreCase(lastTeam.result))
                return context.getResources().getColor(R.color.colorResultLast);
        }
        if (result.toLowerCase().contains("promot"))
            return context.getResources().getColor(R.color.colorResultPromotion);
        if (result.toLowerCase().contains("releg"))
            return context.getResources().getColor(R.color.colorResultRelegation);
        return context.getResources().getColor(R.color.colorResultUnknown);
    }

    public boolean hasResult() {
        // A result counts only if it is non-null, at least three characters long and not "none" in
        // any letter case; for example "ok" fails on length.
        return result != null && result.length() >= 3 && !result.equalsIgnoreCase("none");
    }

    @Override
    public int compareTo(@NonNull StandingTeam standingTeam) {
        // Ascending by position: a row at 2 against one at 5 gives -3, so the row at 2 sorts
        // first.
        return position - standingTeam.position;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String getIconURL() {
        return team.getIconURL();
    }

    @Override
    public String getName() {
        return team.getName();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

    }
}
