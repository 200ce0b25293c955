/*
 * Holds a team's match statistics: counters plus nested shot, attack and pass groups.
 * Extra.getTeamStats fills it with Gson, which matches fields to JSON keys by name, so renaming a
 * field changes which key it reads. Parceling carries no fields: writeToParcel writes nothing, and
 * CREATOR returns a new instance with every counter at zero and every group null.
 */
package com.melbevio.sport360.model;

import android.os.Parcel;
import android.os.Parcelable;

public class ExtraTeamStats extends BaseModel {

    public static final long serialVersionUID = 1L;

    public Passes passes;


    public Attacks attacks;


    public int yellowcards;
    public int ball_safe;
    public Shots shots;
    public int possessiontime;
    public int corners;
    public int substitutions;
    public int fouls;
    public int offsides;
    public int goal_attempts;
    public int redcards;
    public int saves;
    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {

        public ExtraTeamStats createFromParcel(Parcel in) {
            // Reads nothing from the Parcel, matching the empty writeToParcel.
            return new ExtraTeamStats();
        }

        public ExtraTeamStats[] newArray(int size) {
            return new ExtraTeamStats[size];
        }
    };

    public static class Shots {
        public int blocked;
        public int insidebox;
        public int offgoal;
        public int ongoal;
        public int outsidebox;
        public int total;
    }

    public static class Attacks {
        public int attacks;
        public int dangerous_attacks;
    }

    public static class Passes {
        public int accurate;
        public int percentage;
        public int total;
    }

    /**
     * Statistics have no icon or name, so both methods return null.
     */
    @Override
    public String getIconURL() {
        return null;
    }

    @Override
    public String getName() {
        return null;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

    }
}
