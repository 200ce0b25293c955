// Stand-in for Twitter Kit's tweet model: the fields of the list timeline's JSON that are shown.
package com.twitter.sdk.android.core.models;

import com.google.gson.annotations.SerializedName;

public class Tweet {

    public long id;
    public String text;
    @SerializedName("created_at")
    public String createdAt;
    public User user;

    public static class User {
        public String name;
        @SerializedName("screen_name")
        public String screenName;
    }
}
