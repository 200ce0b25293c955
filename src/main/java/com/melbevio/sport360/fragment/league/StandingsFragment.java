/*
 * Shows a league's standings table together with stages built from its fixtures. loadData sends
 * two independent requests, one for standings and one for fixtures between the two DateTimeUtil
 * bounds. Each success stores its response on the UI thread and renders only if the other response
 * is already there. renderData combines both through StandingHelper into stages and gives the rows
 * and stages to a StandingsAdapter. Pull-to-refresh repeats both requests.
 */
package com.melbevio.sport360.fragment.league;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.melbevio.sport360.R;
import com.melbevio.sport360.adapter.recyclerview.StandingsAdapter;
import com.melbevio.sport360.fragment.BaseFragment;
import com.melbevio.sport360.helper.StandingHelper;
import com.melbevio.sport360.model.League;
import com.melbevio.sport360.service.net.HttpClientCallBack;
import com.melbevio.sport360.service.sport.FixtureService;
import com.melbevio.sport360.service.sport.StandingsService;
import com.melbevio.sport360.service.sport.response.FixturesResponse;
import com.melbevio.sport360.service.sport.response.StandingsResponse;
import com.melbevio.sport360.util.DateTimeUtil;

import java.util.ArrayList;

public class StandingsFragment extends BaseFragment {
    private StandingsResponse mStandingsResponse;
    private FixturesResponse mFixturesResponse;
    private ArrayList<Object> mStages;
    private SwipeRefreshLayout mSwipeRefreshLayout;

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
            // Earlier responses are not cleared before a reload. On refresh, the first new
            // response therefore renders at once with the previous copy of the other, and the
            // second renders again.
            showLoadingView();
            // If either request fails the error view is shown, even when the other succeeds.
            StandingsService.getInstance().getStandings(mLeague, new HttpClientCallBack<StandingsResponse>() {
                @Override
                public void onFailure(Exception exception) {
                    exception.printStackTrace();
                    showErrorView();
                }

                @Override
                public void onSuccess(final StandingsResponse response) {
                    try {
                        status = FAILED;
                        // Both answers are kept on the UI thread, so whichever arrives second sees
                        // the other and renders.
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mStandingsResponse = response;
                                if (mFixturesResponse != null) {
                                    renderData();
                                }
                            }
                        });
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        showErrorView();
                    }
                }
            });

            // The fixtures service takes a list of leagues, so this league is wrapped in a
            // one-element list.
            ArrayList<League> leagues = new ArrayList<>();
            leagues.add(mLeague);

            FixtureService.getInstance().getFixtures(
                    -1, null, leagues,
                    DateTimeUtil.fromSixMonthsBefore(), DateTimeUtil.toSixMonthsAfter(),
                    null, 1000, new HttpClientCallBack<FixturesResponse>() {
                        @Override
                        public void onFailure(Exception exception) {
                            exception.printStackTrace();
                            showErrorView();
                        }

                        @Override
                        public void onSuccess(final FixturesResponse response) {
                            try {
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        mFixturesResponse = response;
                                        if (mStandingsResponse != null) {
                                            renderData();
                                        }
                                    }
                                });
                            } catch (Exception ex) {
                                ex.printStackTrace();
                                showErrorView();
                            }
                        }
                    }, 3600);
        } catch (Exception ex) {
            showErrorView();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view, its layout manager and the refresh listener are set up only once, when the
        // view is first inflated; later calls return the cached container.
        if (this.container == null) {
            this.container = (ViewGroup) inflater.inflate(R.layout.fragment_league_standings, container, false);
            layoutManager = new LinearLayoutManager(getContext());
            recyclerView = (RecyclerView) this.container.findViewById(R.id.recyclerview_standings);
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setHasFixedSize(true);
            mSwipeRefreshLayout = (SwipeRefreshLayout) this.container.findViewById(R.id.swiperefreshlayout_standings);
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
            // The spinner is stopped first, so it stops even if building the table throws.
            mSwipeRefreshLayout.setRefreshing(false);
            // Both responses must be present here. A null one throws, and the catch shows the
            // error view. The stages are built from both.
            mStages = new StandingHelper().generate(mFixturesResponse, mStandingsResponse);
            // The no-data view needs both the standings rows and the stages to be empty.
            if (mStandingsResponse.dataArr.size() <= 0 && mStages.size() <= 0) {
                showNoDataErrorView();
                return;
            }
            StandingsAdapter adapter = new StandingsAdapter(
                    getActivity(),
                    mStandingsResponse.dataArr,
                    mStages,
                    recyclerView,
                    mFixture);
            recyclerView.setAdapter(adapter);
            super.renderData();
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
        try {
            recyclerView.setVisibility(View.VISIBLE);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
