// Small replacement for Twitter Kit's list timeline: fetches the tweets of the list named by slug
// and owner over http with OkHttp and answers on the main thread.
package com.twitter.sdk.android.tweetui;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.squareup.okhttp.HttpUrl;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.models.Tweet;

import java.io.IOException;
import java.util.Arrays;

public class TwitterListTimeline {

    private static final String LIST_STATUSES_URL = "http://api.twitter.com/1.1/lists/statuses.json";
    private static final OkHttpClient CLIENT = new OkHttpClient();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private final HttpUrl url;

    TwitterListTimeline(String slug, String ownerScreenName) {
        url = HttpUrl.parse(LIST_STATUSES_URL).newBuilder()
                .addQueryParameter("slug", slug)
                .addQueryParameter("owner_screen_name", ownerScreenName)
                .build();
    }

    /**
     * Fetches one batch with no paging position, unlike Twitter Kit's timelines, which page with
     * next and previous calls from a tweet id.
     */
    void load(final Callback<TimelineResult<Tweet>> callback) {
        // The request carries no authorization, unlike Twitter Kit, which signs timeline requests
        // with a guest or user token.
        CLIENT.newCall(new Request.Builder().url(url).build()).enqueue(new com.squareup.okhttp.Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                fail(callback, new TwitterException(e.toString()));
            }

            @Override
            public void onResponse(Response response) throws IOException {
                String body = response.body().string();
                if (!response.isSuccessful()) {
                    fail(callback, new TwitterException("HTTP " + response.code()));
                    return;
                }
                final Tweet[] tweets;
                try {
                    tweets = new Gson().fromJson(body, Tweet[].class);
                } catch (RuntimeException e) {
                    fail(callback, new TwitterException(e.toString()));
                    return;
                }
                MAIN.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.success(new Result<>(new TimelineResult<>(Arrays.asList(tweets))));
                    }
                });
            }
        });
    }

    private static void fail(final Callback<?> callback, final TwitterException e) {
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                callback.failure(e);
            }
        });
    }

    /**
     * A missing slug or owner is not checked, unlike Twitter Kit's builder, which throws when
     * neither a list id nor a slug with an owner is set.
     */
    public static class Builder {

        private String slug;
        private String ownerScreenName;

        public Builder slugWithOwnerScreenName(String slug, String ownerScreenName) {
            this.slug = slug;
            this.ownerScreenName = ownerScreenName;
            return this;
        }

        public TwitterListTimeline build() {
            return new TwitterListTimeline(slug, ownerScreenName);
        }
    }
}
