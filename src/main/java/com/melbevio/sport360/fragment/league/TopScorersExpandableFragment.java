/*
 * Shows a league's top scorers in an expandable list. loadData requests them, stores the response
 * from the callback, and posts renderData to the UI thread. renderData builds a TopScorersAdapter
 * from the whole response, or shows the no-data view when its data is null. The response is also
 * written to the saved-state bundle under one key and read back on restore.
 */
package com.melbevio.sport360.fragment.league;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import com.melbevio.sport360.R;
import com.melbevio.sport360.adapter.expandablelistview.TopScorersAdapter;
import com.melbevio.sport360.fragment.BaseFragment;
import com.melbevio.sport360.service.net.HttpClientCallBack;
import com.melbevio.sport360.service.sport.TopScorersService;
import com.melbevio.sport360.service.sport.response.TopScorersResponse;

public class TopScorersExpandableFragment extends BaseFragment {
    private TopScorersResponse mTopScorersResponse;
    private SwipeRefreshLayout mSwipeRefreshLayout;

    @Override
    protected void saveFragmentState(@NonNull Bundle outState) {
        super.saveFragmentState(outState);
        if (outState == null || mTopScorersResponse == null) {
            return;
        }
        // The response is written only once one exists, under the key that restoreFragmentState
        // reads.
        outState.putParcelable("mTopScorersResponse", mTopScorersResponse);
    }

    @Override
    protected void restoreFragmentState(@Nullable Bundle savedInstanceState) {
        super.restoreFragmentState(savedInstanceState);
        if (savedInstanceState == null) {
            return;
        }
        // A bundle without this key gives null, which is the same state as before any load.
        mTopScorersResponse = savedInstanceState.getParcelable("mTopScorersResponse");
    }

    @Override
    public void hideViewsForLoading() {
        // The list's visibility is changed only while isActive reports true.
        if (isActive()) {
            expandableListView.setVisibility(View.GONE);
        }
    }

    @Override
    public void loadData() {
        try {
            showLoadingView();
            TopScorersService.getInstance().getTopScorers(mLeague, new HttpClientCallBack<TopScorersResponse>() {
                @Override
                public void onFailure(Exception exception) {
                    exception.printStackTrace();
                    showErrorView();
                }

                @Override
                public void onSuccess(TopScorersResponse response) {
                    try {
                        status = FAILED;
                        // The response is stored on the callback's thread before the switch;
                        // renderData then reads it on the UI thread.
                        mTopScorersResponse = response;
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    // Exceptions reaching this point are only logged, since
                                    // renderData already catches its own and shows the error view.
                                    renderData();
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            }
                        });
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        showErrorView();
                    }
                }
            });
        } catch (Exception ex) {
            showErrorView();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view and its refresh listener are created only once and reused when the view is
        // recreated.
        if (this.container == null) {
            this.container = (ViewGroup) inflater.inflate(R.layout.fragment_league_topscorers_expandable, container, false);
            expandableListView = (ExpandableListView) this.container.findViewById(R.id.expandablelistview_top_scorers);
            mSwipeRefreshLayout = (SwipeRefreshLayout) this.container.findViewById(R.id.swiperefreshlayout_topscorers);
            mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    loadData();
                }
            });
        }
        return this.container;
    }

    @Override
    public void renderData() {
        try {
            // A null response throws on the next line, and the catch shows the error view.
            mSwipeRefreshLayout.setRefreshing(false);
            // Only a null data field counts as no data; data that is present but empty still gets
            // an adapter.
            if (mTopScorersResponse.data != null) {
                TopScorersAdapter expandableListAdapter = new TopScorersAdapter(getAppCompatActivity(), mTopScorersResponse);
                expandableListView.setAdapter(expandableListAdapter);
                super.renderData();
            } else {
                showNoDataErrorView();
            }
        } catch (Exception e) {
            e.printStackTrace();
            showErrorView();
        }
    }

    @Override
    public void retryAgain() {
        try {
            loadData();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void showViewsForLoading() {
        if (isActive()) {
            expandableListView.setVisibility(View.VISIBLE);
        }
    }
}
