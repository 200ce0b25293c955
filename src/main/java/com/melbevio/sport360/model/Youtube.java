/*
 * Wraps a video item from a YouTube-style response, with raw snippet and id maps. It derives the
 * video id, embed URL, title and thumbnail from those maps lazily and caches each in a private
 * field. Only the four cached values are parcelled, so a restored instance answers from its cache
 * without snippet or id.
 */
package com.melbevio.sport360.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Map;

public class Youtube extends BaseModel {
    public static final long serialVersionUID = 1L;
    public static final Parcelable.Creator<Youtube> CREATOR = new Parcelable.Creator<Youtube>() {
        public Youtube createFromParcel(Parcel in) {
            return new Youtube(in);
        }

        public Youtube[] newArray(int size) {
            return new Youtube[size];
        }
    };


    private String videoId;
    private String videoUrl;
    private String title;
    private String thumbnailUrl;


    public String etag;
    public String kind;
    public Map<String, Object> snippet;
    public Map<String, String> id;

    public Youtube(Parcel in) {
        videoId = in.readString();
        videoUrl = in.readString();
        title = in.readString();
        thumbnailUrl = in.readString();
    }


    @Override
    public int describeContents() {
        return 0;
    }


    /**
     * Builds an Extra whose type and key are both "video" and whose value is the embed URL, which
     * in turn needs the video id.
     */
    public Extra getExtra() {
        Extra extra = new Extra();
        extra.type = "video";
        extra.Key = "video";
        extra.value = getVideoURL();
        return extra;
    }

    @Override
    public String getIconURL() {
        return getThumbnailHighURL();
    }

    @Override
    public String getName() {

        return getTitle();
    }

    public String getThumbnailHighURL() {
        try {
            if (thumbnailUrl != null) return this.thumbnailUrl;
            // Tries the high, then medium, then default thumbnail when the previous URL is null;
            // an exception along the way is logged and the current value, possibly null, is
            // returned.
            this.thumbnailUrl = (String) ((Map) ((Map) this.snippet.get("thumbnails")).get("high")).get("url");
            if (this.thumbnailUrl == null)
                this.thumbnailUrl = (String) ((Map) ((Map) this.snippet.get("thumbnails")).get("medium")).get("url");
            if (this.thumbnailUrl == null)
                this.thumbnailUrl = (String) ((Map) ((Map) this.snippet.get("thumbnails")).get("default")).get("url");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return this.thumbnailUrl;
    }

    public String getTitle() {
        if (title == null) {
            // A null title is not cached, so snippet is read again on the next call and must be
            // set then.
            title = (String) this.snippet.get("title");
        }
        return title;
    }

    public String getVideoId() {
        if (videoId == null) {
            videoId = this.id.get("videoId");
        }
        return videoId;
    }

    public String getVideoURL() {
        if (videoUrl == null)
            videoUrl = "https://www.youtube.com/embed/" + getVideoId();
        return videoUrl;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        //Do not change this sequence
        dest.writeString(getVideoId());
        // Calling the getters instead of reading the fields makes sure the lazily derived values
        // exist before writing, in the constructor's read order.
        dest.writeString(getVideoURL());
        dest.writeString(getTitle());
        dest.writeString(getThumbnailHighURL());
    }
}
