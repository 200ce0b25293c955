/*
 * Shows a Twitter list timeline for the team, league or player this fragment was given, using the
 * Twitter kit's RecyclerView adapter. On the first load, loadData builds the adapter on a
 * background thread. checkLoading then polls on the main thread until the adapter reports items, a
 * ten-second budget runs out, or the fragment stops being active. Later loads refresh the existing
 * adapter instead. renderData attaches the adapter to the list, and pull-to-refresh goes back into
 * loadData through retryAgain.
 */
package com.melbevio.sport360.fragment.common;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.melbevio.sport360.R;
import com.melbevio.sport360.fragment.BaseFragment;
import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.models.Tweet;
import com.twitter.sdk.android.tweetui.TimelineResult;
import com.twitter.sdk.android.tweetui.TweetTimelineRecyclerViewAdapter;
import com.twitter.sdk.android.tweetui.TwitterListTimeline;

public class TwitterFragment extends BaseFragment {
    SwipeRefreshLayout swipeRefreshLayout;
    TweetTimelineRecyclerViewAdapter timelineAdapter;
    /**
     * Milliseconds spent polling. Each tick of checkLoading adds 100, and the counter is reset to
     * 0 only when the limit is passed.
     */
    int waitedMillis = 0;

    private void checkLoading() {
        try {
            // Each tick calls checkLoading, which posts the next tick, and only then adds 100. The
            // counter therefore passes 10000 after 101 ticks of 100 ms, roughly ten seconds, and
            // the no-data view is shown.
            if (waitedMillis > 10 * 1000)    // wait 10 seconds only
            {
                waitedMillis = 0;
                showNoDataErrorView();
                return;
            }
            container.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        Log.d("twitter", "will check the adapter's size");
                        // If the fragment is inactive or its view is gone, no next tick is posted
                        // and polling stops, though the counter still grows by 100.
                        if (isActive() && container != null) {
                            if (timelineAdapter == null) {
                                checkLoading();
                            } else if (timelineAdapter.getItemCount() != 0) {
                                renderData();
                            } else {
                                checkLoading();
                            }
                        }
                        waitedMillis += 100;
                    } catch (Exception e) {
                        e.printStackTrace();
                        checkLoading();
                    }
                }
            }, 100);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void hideLoadingView() {
        super.hideLoadingView();
        try {
            // Also stops the pull-to-refresh spinner. Any exception here is ignored so the base
            // loading view is still hidden.
            swipeRefreshLayout.setRefreshing(false);
        } catch (Exception ex) {
        }
    }

    @Override
    public void hideViewsForLoading() {
        try {
            recyclerView.setVisibility(View.GONE);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void loadData() {
        try {
            if (timelineAdapter == null) {
                String twitterOwner = null;
                String twitterSlug = null;
                // Team comes before league, and league before player. The first non-null source
                // supplies both values, and if either value is missing no timeline can be built.
                if (mTeam != null) {
                    twitterOwner = mTeam.team_twitter_owner;
                    twitterSlug = mTeam.team_twitter_slug_en;
                } else if (mLeague != null) {
                    twitterOwner = mLeague.league_twitter_owner;
                    twitterSlug = mLeague.league_twitter_slug_en;
                } else if (mPlayer != null) {
                    twitterOwner = mPlayer.player_twitter_owner;
                    twitterSlug = mPlayer.player_twitter_slug_en;
                }
                if (twitterSlug == null || twitterOwner == null) {
                    showNoDataErrorView();
                    return;
                }
                final TwitterListTimeline timeline =
                        new TwitterListTimeline.Builder()
                                .slugWithOwnerScreenName(twitterSlug, twitterOwner)
                                .build();
                showLoadingView();
                // The adapter is built off the main thread. checkLoading is then posted back to
                // the container so that polling and view work run on the main thread.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            timelineAdapter =
                                    new TweetTimelineRecyclerViewAdapter.Builder(getContext())
                                            .setTimeline(timeline)
                                            .build();
                            container.post(new Runnable() {
                                @Override
                                public void run() {
                                    checkLoading();
                                }
                            });
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                }).start();
            } else {
                showLoadingView();
                // The refresh reports through its callback, so no polling is needed: success
                // re-attaches the adapter and failure shows the no-data view.
                timelineAdapter.refresh(new Callback<TimelineResult<Tweet>>() {
                    @Override
                    public void failure(TwitterException exception) {
                        showNoDataErrorView();
                    }

                    @Override
                    public void success(Result<TimelineResult<Tweet>> result) {
                        renderData();
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
            showNoDataErrorView();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is cached in the container field and returned again when the view is
        // recreated, so listeners and list setup run only once.
        if (this.container == null) {
            try {
                this.container = (ViewGroup) inflater.inflate(R.layout.fragment_twitter, container, false);
                recyclerView = (RecyclerView) this.container.findViewById(R.id.recyclerview_twitter);
                swipeRefreshLayout = (SwipeRefreshLayout) this.container.findViewById(R.id.swiperefreshlayout_timeline);
                swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        retryAgain();
                    }
                });
                setupListView();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return this.container;
    }

    @Override
    public void renderData() {
        try {
            // If this is called before any adapter exists, it starts a load instead; polling calls
            // back here once items appear.
            if (timelineAdapter == null) {
                loadData();
            } else {
                layoutManager = new LinearLayoutManager(getContext());
                recyclerView.setLayoutManager(layoutManager);
                recyclerView.setAdapter(timelineAdapter);
                super.renderData();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void retryAgain() {
        loadData();
    }

    @Override
    public void showViewsForLoading() {
        try {
            recyclerView.setVisibility(View.VISIBLE);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
