/*
 * Holds one extra item attached to a team, with a type, a key and a value, plus a thumbnail, video
 * sources and a title that VideoDataLoader fills in. The value is read as a page URL by the loader
 * and as JSON by getTeamStats. All seven fields travel across Parcels in the same order on both
 * sides.
 */
package com.melbevio.sport360.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;

import java.util.StringTokenizer;

public class Extra extends BaseModel {

    public static final long serialVersionUID = 1L;
    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {

        public Extra createFromParcel(Parcel in) {
            return new Extra(in);
        }

        public Extra[] newArray(int size) {
            return new Extra[size];
        }
    };
    public String type;
    public String Key;
    public String value;
    public long team_id;
    public String thumbnailUrl;
    public String videoSources;
    public String title;

    public Extra() {
        super();
    }

    public Extra(Parcel source) {
        super();
        this.type = source.readString();
        this.Key = source.readString();
        this.value = source.readString();
        this.team_id = source.readLong();
        this.thumbnailUrl = source.readString();
        this.videoSources = source.readString();
        this.title = source.readString();
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String getIconURL() {
        return thumbnailUrl;
    }

    @Override
    public String getName() {

        // Falls back to the raw value until a page title has been found.
        if (title != null)
            return title;
        return value;
    }

    public ExtraTeamStats getTeamStats() throws Exception {
        // Parses value as JSON into ExtraTeamStats; a parse failure is thrown to the caller.
        return new Gson().fromJson(value, ExtraTeamStats.class);
    }

    public String getVideoUrl() {
        String videoUrl = null;
        try {
            if (videoSources != null) {


                // The first source is the default, and each later source whose text contains "mp4"
                // in any case replaces it, so the last such source wins. "a.webm,b.mp4,c.MP4"
                // gives c.MP4, and "a.webm,b.ogg" gives a.webm.
                StringTokenizer st = new StringTokenizer(videoSources, ",");
                while (st.hasMoreTokens()) {
                    String source = st.nextToken();
                    if (videoUrl == null)
                        videoUrl = source;
                    if (source.toLowerCase().contains("mp4"))
                        videoUrl = source;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return videoUrl;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(type);
        dest.writeString(Key);
        dest.writeString(value);
        dest.writeLong(team_id);
        dest.writeString(thumbnailUrl);
        dest.writeString(videoSources);
        dest.writeString(title);
    }
}
