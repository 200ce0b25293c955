/*
 * Models a club or national team with localized names, logo, priority, social handles, country,
 * leagues and a followed flag, and moves it through a Parcel. writeToParcel and the Parcel
 * constructor must keep the same field order; team_players is neither written nor read. Equality
 * and hash use only team_id, while ordering puts followed teams first, then higher priority, then
 * display name.
 */
package com.melbevio.sport360.model;

import android.annotation.SuppressLint;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

import com.melbevio.sport360.util.DisplayUtil;

import java.io.Serializable;
import java.util.List;

@SuppressLint("ParcelCreator")
public class Team extends BaseModel implements Serializable, Comparable<Team> {
    public static final int TEAM_TYPE_CLUB = 0;
    public static final int TEAM_TYPE_NATIONAL = 1;

    public static final long serialVersionUID = 1L;
    public static final Parcelable.Creator<Team> CREATOR = new Parcelable.Creator<Team>() {
        public Team createFromParcel(Parcel in) {
            return new Team(in);
        }

        public Team[] newArray(int size) {
            return new Team[size];
        }
    };
    public long team_id;
    public long country_id;
    public String team_name_ar;
    public String team_name_en;
    public String team_logo;
    public int team_national;
    public int team_priority;
    public String team_twitter_slug_ar;
    public String team_twitter_slug_en;
    public String team_twitter_owner;
    public Country country;
    public List<League> team_leagues;
    public boolean followed;
    public List<Player> team_players;

    /**
     * Reads fields in exactly the order writeToParcel writes them; changing one side alone shifts
     * every later read. followed travels as an int, where 1 means true.
     */
    public Team(Parcel in) {
        team_id = in.readLong();
        country_id = in.readLong();
        country = in.readParcelable(Country.class.getClassLoader());

        team_name_ar = in.readString();
        team_name_en = in.readString();

        team_logo = in.readString();
        team_national = in.readInt();
        team_priority = in.readInt();
        team_twitter_slug_ar = in.readString();
        team_twitter_slug_en = in.readString();
        team_twitter_owner = in.readString();

        team_leagues = in.readArrayList(League.class.getClassLoader());
        followed = in.readInt() == 1;
    }

    @Override
    public int compareTo(@NonNull Team team) {
        if (followed && !team.followed) //If Team One is follwed and Team Two is not
            return -1;
        if (!followed && team.followed) //If Team Two is follwed and Team One is not
            return 1;
        // Example: two teams that are both unfollowed, with priorities 5 and 3, give -1 here, so
        // the priority-5 team comes first; equal priorities fall through to the localized name.
        if (this.team_priority > team.team_priority) //Team One is more priority than Team Two
            return -1;
        if (this.team_priority < team.team_priority) //Team Two is more priority than Team One
            return 1;
        return this.getName().compareTo(team.getName()); //Same priority, sorting by name
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object obj) {
        // Two instances with the same team_id are equal even if their names or follow state
        // differ, which matches hashCode, since it also uses only team_id.
        return obj instanceof Team && ((Team) obj).team_id == this.team_id;
    }

    @Override
    public int hashCode() {
        return Long.valueOf(team_id).hashCode();
    }

    @Override
    public String getIconURL() {
        return this.team_logo;
    }

    @Override
    public String getName() {
        // Left-to-right returns team_name_en as is, possibly null; right-to-left falls back from
        // Arabic to English and then to a placeholder, so it never returns null.
        if (!DisplayUtil.isRTL())
            return team_name_en;
        return team_name_ar != null ? team_name_ar :
                team_name_en != null ? team_name_en :
                        "??";
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(team_id);
        dest.writeLong(country_id);
        dest.writeParcelable(country, 0);

        dest.writeString(team_name_ar);
        dest.writeString(team_name_en);

        dest.writeString(team_logo);
        dest.writeInt(team_national);
        dest.writeInt(team_priority);
        dest.writeString(team_twitter_slug_ar);
        dest.writeString(team_twitter_slug_en);
        dest.writeString(team_twitter_owner);

        // Written as a list so that the constructor's readArrayList can read it back
        dest.writeList(team_leagues);
        dest.writeInt(followed ? 1 : 0);
    }


}
