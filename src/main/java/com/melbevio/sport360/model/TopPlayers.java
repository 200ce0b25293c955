/*
 * Bundles three lists of TopScorer rows, for goals, assists and cards, and moves them through a
 * Parcel as lists in that fixed order. It has no name or icon, and compareTo reports every pair as
 * equal.
 */
package com.melbevio.sport360.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

import java.util.List;

public class TopPlayers extends BaseModel implements Comparable<TopPlayers> {
    public static final long serialVersionUID = 1L;
    public static final Parcelable.Creator<TopPlayers> CREATOR = new Parcelable.Creator<TopPlayers>() {
        public TopPlayers createFromParcel(Parcel in) {
            return new TopPlayers(in);
        }

        public TopPlayers[] newArray(int size) {
            return new TopPlayers[size];
        }
    };
    public List<TopScorer> top_goal_scorers;
    public List<TopScorer> top_assist_scorers;
    public List<TopScorer> top_card_scorers;

    public TopPlayers() {

    }

    public TopPlayers(Parcel in) {
        // The read order must match the writeList order in writeToParcel: goals, then assists,
        // then cards.
        top_goal_scorers = in.readArrayList(TopScorer.class.getClassLoader());
        top_assist_scorers = in.readArrayList(TopScorer.class.getClassLoader());
        top_card_scorers = in.readArrayList(TopScorer.class.getClassLoader());
    }

    @Override
    public int compareTo(@NonNull TopPlayers topPlayers) {
        // Every pair compares equal, so a stable sort such as Collections.sort keeps the incoming
        // order.
        return 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String getIconURL() {
        return null;
    }

    @Override
    public String getName() {
        return null;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Written as lists so that the constructor's readArrayList can read them back
        dest.writeList(top_goal_scorers);

        dest.writeList(top_assist_scorers);

        dest.writeList(top_card_scorers);
    }
}
