/*
 * Represents one entry in a top-players list: the player, team, ranking position, and goal,
 * penalty, card and assist counts. It is parcelled field by field, with the constructor reading in
 * write order. It sorts ascending by position and takes its name and icon from the player.
 */
package com.melbevio.sport360.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

public class TopScorer extends BaseModel implements Comparable<TopScorer> {
    public static final long serialVersionUID = 1L;
    public static final Parcelable.Creator<TopScorer> CREATOR = new Parcelable.Creator<TopScorer>() {
        public TopScorer createFromParcel(Parcel in) {
            return new TopScorer(in);
        }

        public TopScorer[] newArray(int size) {
            return new TopScorer[size];
        }
    };
    public int goals;
    public Player player;
    public Team team;
    public int position;
    public int penalty_goals;
    public int red_cards;
    public int yellow_cards;
    public int assists;

    public TopScorer() {

    }

    /**
     * Must read in the same order writeToParcel writes; player and team are nested parcelables,
     * each loaded with its own class loader.
     */
    public TopScorer(Parcel in) {
        goals = in.readInt();
        player = in.readParcelable(Player.class.getClassLoader());
        team = in.readParcelable(Team.class.getClassLoader());
        position = in.readInt();
        penalty_goals = in.readInt();
        red_cards = in.readInt();
        yellow_cards = in.readInt();
        assists = in.readInt();
    }

    @Override
    public int compareTo(@NonNull TopScorer scorer) {
        // Uses a three-way comparison rather than subtraction; for example, this entry at 1
        // against another at 4 gives -1, so lower positions come first.
        return scorer.position > this.position ? -1 : scorer.position == this.position ? 0 : 1;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String getIconURL() {
        // Requires player to be set; with a null player this call throws, and so does getName.
        return this.player.getIconURL();
    }

    @Override
    public String getName() {
        return this.player.getName();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(goals);
        dest.writeParcelable(player, 0);
        dest.writeParcelable(team, 0);
        dest.writeInt(position);
        dest.writeInt(penalty_goals);
        dest.writeInt(red_cards);
        dest.writeInt(yellow_cards);
        dest.writeInt(assists);
    }
}
