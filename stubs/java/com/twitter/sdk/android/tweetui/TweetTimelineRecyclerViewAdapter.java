// Small replacement for Twitter Kit's timeline adapter: loads its timeline when built and on
// refresh, and shows each tweet's author and text in views built in code.
package com.twitter.sdk.android.tweetui;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.models.Tweet;

import java.util.Collections;
import java.util.List;

/**
 * Unlike Twitter Kit's adapter, which asks its timeline for older tweets as the list nears its
 * last row, this one shows only the items from its latest load.
 */
public class TweetTimelineRecyclerViewAdapter extends RecyclerView.Adapter<TweetTimelineRecyclerViewAdapter.TweetViewHolder> {

    private final TwitterListTimeline timeline;
    private List<Tweet> tweets = Collections.emptyList();

    TweetTimelineRecyclerViewAdapter(TwitterListTimeline timeline) {
        this.timeline = timeline;
        refresh(null);
    }

    /** Reloads the timeline; the callback, if any, hears the result on the main thread. */
    public void refresh(final Callback<TimelineResult<Tweet>> callback) {
        timeline.load(new Callback<TimelineResult<Tweet>>() {
            @Override
            public void success(Result<TimelineResult<Tweet>> result) {
                tweets = result.data.items;
                notifyDataSetChanged();
                if (callback != null) callback.success(result);
            }

            @Override
            public void failure(TwitterException exception) {
                if (callback != null) callback.failure(exception);
            }
        });
    }

    @Override
    public int getItemCount() {
        return tweets.size();
    }

    @Override
    public TweetViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LinearLayout row = new LinearLayout(parent.getContext());
        row.setOrientation(LinearLayout.VERTICAL);
        int padding = (int) (12 * parent.getResources().getDisplayMetrics().density);
        row.setPadding(padding, padding, padding, padding);
        row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        TextView author = new TextView(parent.getContext());
        author.setTypeface(Typeface.DEFAULT_BOLD);
        TextView text = new TextView(parent.getContext());
        row.addView(author);
        row.addView(text);
        return new TweetViewHolder(row, author, text);
    }

    @Override
    public void onBindViewHolder(TweetViewHolder holder, int position) {
        Tweet tweet = tweets.get(position);
        holder.author.setText(tweet.user == null ? "" : tweet.user.name + " @" + tweet.user.screenName);
        holder.text.setText(tweet.text);
    }

    static class TweetViewHolder extends RecyclerView.ViewHolder {

        final TextView author;
        final TextView text;

        TweetViewHolder(LinearLayout row, TextView author, TextView text) {
            super(row);
            this.author = author;
            this.text = text;
        }
    }

    public static class Builder {

        private TwitterListTimeline timeline;

        /**
         * The context is not used here, unlike Twitter Kit's builder, which keeps it to build the
         * tweet views for each row.
         */
        public Builder(Context context) {
        }

        public Builder setTimeline(TwitterListTimeline timeline) {
            this.timeline = timeline;
            return this;
        }

        public TweetTimelineRecyclerViewAdapter build() {
            return new TweetTimelineRecyclerViewAdapter(timeline);
        }
    }
}
