/*
 * Represents one match event, with a type string, a minute and extra minute, a half, a team and an
 * optional player, and orders events for a timeline. compareTo puts penalty-shootout events after
 * every other event and orders the rest by minute, then by extra minute. The icon, URL and name
 * come from the attached player when there is one, and the bitmap icon comes from a bundled asset
 * named after the event type. shouldDisplayInOverview filters the incident types shown in a match
 * summary, and every type check ignores case.
 */
package com.melbevio.sport360.model;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

import java.io.InputStream;

@SuppressLint("ParcelCreator")
public class Event extends BaseModel implements Comparable<Event> {


    /**
     * The type strings mix cases, such as "ET", "PEN_LIVE" and "BREAK"; comparisons use
     * equalsIgnoreCase, and getIcon lower-cases the type before building the asset name.
     */
    public static final String EVENT_TYPE_YELLOWCARD = "yellowcard";
    public static final String EVENT_TYPE_REDCARD = "redcard";
    public static final String EVENT_TYPE_YELLOWRED = "yellowred";
    public static final String EVENT_TYPE_GOAL = "goal";
    public static final String EVENT_TYPE_OWN_GOAL = "own_goal";
    public static final String EVENT_TYPE_FULL_TIME = "ft";
    public static final String EVENT_TYPE_HALF_TIME = "ht";
    public static final String EVENT_TYPE_EXTRA_TIME = "ET";
    public static final String EVENT_TYPE_PENALTY_LIVE = "PEN_LIVE";
    public static final String EVENT_TYPE_PENALTY = "penalty";
    public static final String EVENT_TYPE_LIVE = "live";
    public static final String EVENT_TYPE_START = "start";
    public static final String EVENT_TYPE_PRE_START = "pre_start";
    public static final String EVENT_TYPE_PEN_SHOOTOUT_GOAL = "pen_shootout_goal";
    public static final String EVENT_TYPE_PEN_SHOOTOUT_MISS = "pen_shootout_miss";
    public static final String EVENT_TYPE_FINISH = "finish";
    public static final String EVENT_TYPE_SUBSTITUTION_OUT = "substitution_out";
    public static final String EVENT_TYPE_SUBSTITUTION_IN = "substitution_in";
    public static final String EVENT_TYPE_FINISH_AFTER_EXTRA_TIME = "finish_after_EXTRA_TIME";
    public static final String EVENT_TYPE_FINISH_AFTER_PENALTY_SHOOTOUT = "finish_after_penalty_shootout";
    public static final String EVENT_TYPE_BREAK = "BREAK";
    public static final String EVENT_TYPE_PAUSED = "paused";
    public static final String EVENT_TYPE_MISSED_PENALTY = "missed_penalty";
    public static final long serialVersionUID = 1L;
    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {

        public Event createFromParcel(Parcel in) {
            return new Event(in);
        }

        public Event[] newArray(int size) {
            return new Event[size];
        }
    };
    public Player player;
    public int event_minute;
    public int event_extra_minute;
    public long player_id;
    public String event_type;
    public long team_id;
    public int match_half;
    public Event() {
        super();
    }

    /**
     * Reads in the same order writeToParcel writes: minute, extra minute, type, player_id, then
     * the player itself, loaded with Player's class loader, then team and half.
     */
    public Event(Parcel source) {
        super();
        this.event_minute = source.readInt();
        this.event_extra_minute = source.readInt();
        this.event_type = source.readString();
        this.player_id = source.readLong();
        this.player = source.readParcelable(Player.class.getClassLoader());
        this.team_id = source.readLong();
        this.match_half = source.readInt();

    }


    @Override
    public int describeContents() {
        return 0;
    }

    public Bitmap getIcon(Context context) {
        // event_type must be non-null, because this call sits outside the try. "PEN_LIVE" looks
        // for the asset "pen_live.png".
        String filename = event_type.toLowerCase() + ".png";
        AssetManager manager = context.getAssets();
        Bitmap image = null;
        try {
            // A missing asset or a failed decode is swallowed, and the method returns null.
            try (InputStream in = manager.open(filename)) {
                image = BitmapFactory.decodeStream(in);
            }
        } catch (Exception ex) {
        }
        return image;
    }

    @Override
    public String getIconURL() {
        if (player != null)
            return player.getIconURL();
        else
            return null;
    }

    @Override
    public String getName() {
        if (player != null)
            return player.getName();
        else
            return "No name";
    }


    /**
     * Eleven incident types pass; status types such as ft, ht, live, start and the finish types
     * return false.
     */
    public boolean shouldDisplayInOverview() {
        if (EVENT_TYPE_GOAL.equalsIgnoreCase(event_type)
                || EVENT_TYPE_PENALTY.equalsIgnoreCase(event_type)
                || EVENT_TYPE_MISSED_PENALTY.equalsIgnoreCase(event_type)
                || EVENT_TYPE_OWN_GOAL.equalsIgnoreCase(event_type)
                || EVENT_TYPE_YELLOWCARD.equalsIgnoreCase(event_type)
                || EVENT_TYPE_YELLOWRED.equalsIgnoreCase(event_type)
                || EVENT_TYPE_REDCARD.equalsIgnoreCase(event_type)
                || EVENT_TYPE_SUBSTITUTION_OUT.equalsIgnoreCase(event_type)
                || EVENT_TYPE_SUBSTITUTION_IN.equalsIgnoreCase(event_type)
                || EVENT_TYPE_PEN_SHOOTOUT_GOAL.equalsIgnoreCase(event_type)
                || EVENT_TYPE_PEN_SHOOTOUT_MISS.equalsIgnoreCase(event_type)) {
            return true;

        }
        return false;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(event_minute);
        dest.writeInt(event_extra_minute);
        dest.writeString(event_type);
        dest.writeLong(player_id);
        dest.writeParcelable(player, 0);
        dest.writeLong(team_id);
        dest.writeInt(match_half);
    }

    /**
     * Both shootout types, scored and missed, count, regardless of case.
     */
    private boolean isShootout() {
        if (Event.EVENT_TYPE_PEN_SHOOTOUT_GOAL.equalsIgnoreCase(event_type)
                || Event.EVENT_TYPE_PEN_SHOOTOUT_MISS.equalsIgnoreCase(event_type)
                )
            return true;
        else
            return false;
    }

    @Override
    public int compareTo(@NonNull Event event) {

        int minuteDiff, extraMinuteDiff;

        // The differences are only reduced to their sign, never returned directly.
        minuteDiff = this.event_minute - event.event_minute;
        extraMinuteDiff = this.event_extra_minute - event.event_extra_minute;
        // Shootout events always come after all others; two shootout events, or two non-shootout
        // events, fall through to the minute comparison.
        if (isShootout() && !event.isShootout())
            return 1;
        if (!isShootout() && event.isShootout())
            return -1;
        if (extraMinuteDiff > 0)
            extraMinuteDiff = 1;
        else if (extraMinuteDiff < 0)
            extraMinuteDiff = -1;

        // A minute difference overrides the extra-minute result. For example, 45+2 against 46
        // gives minuteDiff -1 and returns -1, while 90+3 against 90+1 gives minuteDiff 0,
        // extraMinuteDiff 2, and returns 1.
        if (minuteDiff > 0)
            extraMinuteDiff = 1;
        else if (minuteDiff != 0)
            extraMinuteDiff = -1;

        return extraMinuteDiff;
    }
}
