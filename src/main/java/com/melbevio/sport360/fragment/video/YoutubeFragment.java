/*
 * Lists YouTube videos for one of four filter modes, fetched through YoutubeService and shown in a
 * ListView inside a SwipeRefreshLayout. Callers pick the mode with setFilter, and with setCustomQ
 * for the custom mode, before loadData runs. loadYoutubeVideos turns the filter into a query
 * string and an optional publish-date bound. On success it stores the response and, on the UI
 * thread, either passes it to the existing adapter or lets renderData build the adapter. The
 * response and filter go into the saved-state Bundle under a key per filter and are read back in
 * onCreateView and onViewStateRestored. Pull-to-refresh calls retryAgain, which reloads.
 */
package com.melbevio.sport360.fragment.video;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.melbevio.sport360.R;
import com.melbevio.sport360.adapter.listview.MatchVideosAdapter;
import com.melbevio.sport360.fragment.BaseFragment;
import com.melbevio.sport360.service.net.HttpClientCallBack;
import com.melbevio.sport360.service.sport.YoutubeService;
import com.melbevio.sport360.service.sport.response.YoutubeResponse;
import com.melbevio.sport360.util.DateTimeUtil;

import java.util.Date;

public class YoutubeFragment extends BaseFragment {

    /**
     * Filter modes for setFilter; each picks a query string and a date bound in loadYoutubeVideos.
     */
    public static final int YOUTUBE_FILTER_MIX = 0;
    public static final int YOUTUBE_FILTER_SUMMARY = 1;
    public static final int YOUTUBE_FILTER_LIVE = 2;
    /**
     * Searches with customQ instead of a string resource, limited to the last week.
     */
    public static final int YOUTUBE_FILTER_CUSTOM_Q = 3;

    MatchVideosAdapter       videosAdapter;
    /**
     * The last answer from the service; written on the callback thread and read on the UI thread.
     */
    YoutubeResponse          response;
    SwipeRefreshLayout       refreshLayout;
    private   String customQ ;
    private   int    filter;

    @NonNull
    private String getResponseKey() {
        // The filter is part of the key, so filter 2 saves under "mYoutubeResponse2" and each mode
        // keeps its own saved response.
        return "mYoutubeResponse" + getFilter();
    }

    private void loadYoutubeVideos() {
        try {
            // Used for any filter outside 0 to 3, with no date bound.
            String query = getString(R.string.YOUTUBE_FILTER);
            Date publishedAfter = null;
            // MIX and SUMMARY search since yesterday, LIVE has no date bound and sets the live
            // flag below, and CUSTOM_Q searches customQ over the last week.
            if (getFilter() == YOUTUBE_FILTER_MIX) {
                publishedAfter = DateTimeUtil.yesterday();
                query = getString(R.string.YOUTUBE_FILTER_MIX);
            } else if (getFilter() == YOUTUBE_FILTER_SUMMARY) {
                publishedAfter = DateTimeUtil.yesterday();
                query = getString(R.string.YOUTUBE_FILTER_SUMMARY);
            } else if (getFilter() == YOUTUBE_FILTER_LIVE) {
                query = getString(R.string.YOUTUBE_FILTER_LIVE);
            } else if (getFilter() == YOUTUBE_FILTER_CUSTOM_Q) {
                query = getCustomQ();
                publishedAfter = DateTimeUtil.beforeOneWeek();
            }
            showLoadingView();
            // The returned tag is kept in mRequestTag; the third argument is true only for the
            // LIVE filter.
            mRequestTag = YoutubeService.getInstance()
                    .getVideos(query, publishedAfter, getFilter() == YOUTUBE_FILTER_LIVE, new HttpClientCallBack<YoutubeResponse>() {
                        @Override
                        public void onFailure(Exception e) {
                            try {
                                showErrorView();
                                // Stops the pull-to-refresh spinner on the UI thread; if the
                                // fragment is detached, getActivity fails and the catch below
                                // prints it.
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            refreshLayout.setRefreshing(false);
                                        } catch (Exception ex) {
                                            ex.printStackTrace();
                                        }
                                    }
                                });
                            } catch (Exception e1) {
                                e1.printStackTrace();
                            }
                        }

                        @Override
                        public void onSuccess(final YoutubeResponse data) {
                            try {
                                // Stored before the UI post, so the runnable reads the newest
                                // response.
                                response = data;
                                // update UI in UI thread
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            // With an adapter already in place, the results,
                                            // including those of a refresh, go to
                                            // addYoutubeVideos; otherwise renderData builds the
                                            // adapter.
                                            if (videosAdapter != null) {
                                                videosAdapter.addYoutubeVideos(response);
                                            } else {
                                                renderData();
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                            showErrorView();
                                        }
                                    }
                                });
                            } catch (Exception e) {
                                e.printStackTrace();
                                showErrorView();
                            }
                        }
                    });
        } catch (Exception e) {
            showErrorView();
            e.printStackTrace();
        }
    }

    private void restoreState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            try {
                // Falls back to the current filter when the Bundle holds none, which happens
                // whenever no response was saved.
                filter = savedInstanceState.getInt("filter", filter);
                // Must follow the filter restore, because the key depends on the filter.
                response = savedInstanceState.getParcelable(getResponseKey());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public String getCustomQ() {
        return customQ;
    }

    public int getFilter() {
        return filter;
    }

    @Override
    public void hideViewsForLoading() {
        try {
            if (isActive()) {
                listView.setVisibility(View.GONE);
                if (videosAdapter != null) {
                    // Disposes the adapter and drops it, so the next renderData builds a fresh one
                    // instead of resuming.
                    videosAdapter.dispose();
                }
                videosAdapter = null;
                listView.setAdapter(null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void loadData() {
        loadYoutubeVideos();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (this.container == null) {
            this.container = (ViewGroup) inflater.inflate(
                    R.layout.fragment_videos, container, false);
            listView = (ListView) this.container.findViewById(R.id.listview_videos);
            refreshLayout = (SwipeRefreshLayout) this.container.findViewById(R.id.swiperefreshlayout_videos);
            refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    retryAgain();
                }
            });
        }
        // Runs on every onCreateView, even when the cached view is reused.
        restoreState(savedInstanceState);
        return this.container;
    }

    @Override
    public void onDestroy() {
        try {
            if (videosAdapter != null) {
                videosAdapter.dispose();
                videosAdapter = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (videosAdapter != null) {
            // Paused here and resumed by renderData when the adapter still exists.
            videosAdapter.pause();
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        try {
            super.onSaveInstanceState(outState);
            // Nothing is saved until a response exists, so in that case a restore keeps the filter
            // already in the field.
            if (outState != null && response != null) {
                outState.putInt("filter", getFilter());
                outState.putParcelable(getResponseKey(), response);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        try {
            super.onViewStateRestored(savedInstanceState);
            restoreState(savedInstanceState);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void renderData() {
        try {
            // Stops the spinner first, whatever the outcome below.
            refreshLayout.setRefreshing(false);
            if (isActive()) {
                // A null response keeps the loading view; a null list or a size of 0 shows the
                // no-data view instead.
                if (response == null) {
                    showLoadingView();
                } else {
                    if (response.dataArr == null || response.getSize() == 0) {
                        showNoDataErrorView();
                    } else {
                        super.renderData();
                        if (videosAdapter == null) {
                            // The adapter is created only once; later renders only resume it.
                            videosAdapter = new MatchVideosAdapter(getContext(), null, listView);
                            listView.setAdapter(videosAdapter);
                            if (response != null) {
                                videosAdapter.addYoutubeVideos(response);
                            }
                        } else {
                            videosAdapter.resume();
                        }
                    }
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
            showErrorView();
        }
    }

    @Override
    public void retryAgain() {
        // Reloads with the same filter without clearing the current response or adapter.
        loadYoutubeVideos();
    }

    /**
     * Only read when the filter is YOUTUBE_FILTER_CUSTOM_Q; returns this for chaining.
     */
    public YoutubeFragment setCustomQ(String customQ) {
        this.customQ = customQ;
        return this;
    }

    public YoutubeFragment setFilter(int filter) {
        this.filter = filter;
        return this;
    }

    @Override
    public void showViewsForLoading() {
        try {
            if (isActive()) {
                listView.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
