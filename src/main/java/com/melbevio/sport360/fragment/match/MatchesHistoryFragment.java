/*
 * Shows a list of past matches between the current fixture's home and away teams. loadData asks
 * FixtureService for the two teams' fixtures from six months back up to yesterday, stores the
 * response in a field, then switches to the UI thread to show either the no-data view or the list.
 * onCreateView must have run first, because renderData uses the RecyclerView and layout manager
 * that it sets up. Any failure along the way shows a retry error view, and retryAgain simply runs
 * the whole load again.
 */
package com.melbevio.sport360.fragment.match;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.melbevio.sport360.R;
import com.melbevio.sport360.adapter.recyclerview.MatchesHistoryAdapter;
import com.melbevio.sport360.adapter.recyclerview.SeparatorDecoration;
import com.melbevio.sport360.fragment.BaseFragment;
import com.melbevio.sport360.model.Team;
import com.melbevio.sport360.service.net.HttpClientCallBack;
import com.melbevio.sport360.service.sport.FixtureService;
import com.melbevio.sport360.service.sport.response.FixturesResponse;
import com.melbevio.sport360.util.DateTimeUtil;

import java.util.ArrayList;

public class MatchesHistoryFragment extends BaseFragment {
    /**
     * Holds the latest response; the success callback writes it and renderData reads it to build
     * the adapter.
     */
    FixturesResponse fixtures;

    @Override
    public void hideViewsForLoading() {

    }

    @Override
    public void loadData() {
        showLoadingView();
        // The list holds both teams, home first, so the query covers fixtures involving either
        // side of this match.
        ArrayList<Team> teams = new ArrayList<>();
        teams.add(mFixture.home_team);
        teams.add(mFixture.away_team);
        try {
            // The other arguments (-1, the nulls and 20) are passed exactly as given, and the
            // result is cached for one day.
            FixtureService.getInstance().getFixtures(-1, teams, null, DateTimeUtil.fromSixMonthsBefore(), DateTimeUtil.yesterday(), null, 20,
                    new HttpClientCallBack<FixturesResponse>() {
                        @Override
                        public void onFailure(Exception e) {
                            e.printStackTrace();
                            showErrorView(true, R.string.retry_again);
                        }

                        @Override
                        public void onSuccess(FixturesResponse response) {
                            try {
                                fixtures = response;
                                // The HTTP callback may not run on the main thread, so the view
                                // changes are moved onto the UI thread.
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            // An empty response shows the no-data view instead of
                                            // an empty list.
                                            if (fixtures.getSize() == 0) {
                                                showNoDataErrorView();
                                            }
                                            else {
                                                renderData();
                                            }
                                        }
                                        catch (Exception e) {
                                            e.printStackTrace();
                                            showErrorView(true, R.string.retry_again);
                                        }
                                    }
                                });
                            }
                            catch (Exception e) {
                                e.printStackTrace();
                                showErrorView(true, R.string.retry_again);
                            }
                        }
                    }, FixtureService.CACHE_PERIOD_ONE_DAY);
        }
        catch (Exception e) {
            e.printStackTrace();
            showErrorView(true, R.string.retry_again);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated only once and kept in the container field, but the RecyclerView
        // and a new layout manager are looked up or built again on every call.
        if (this.container == null) {
            this.container = (ViewGroup) inflater.inflate(R.layout.fragment_matches_history, container, false);
        }
        recyclerView = (RecyclerView) this.container.findViewById(R.id.recyclerview_history);
        layoutManager = new LinearLayoutManager(getActivity());
        return this.container;
    }

    @Override
    public void renderData() {
        try {
            // A new adapter is built from the fixture and the stored response each time this runs.
            MatchesHistoryAdapter adapter = new MatchesHistoryAdapter(getActivity(), mFixture, fixtures);
            recyclerView.setLayoutManager(layoutManager);
            SeparatorDecoration separatorDecoration = new SeparatorDecoration(getActivity(), Color.LTGRAY, 1.5f);
            recyclerView.addItemDecoration(separatorDecoration);
            recyclerView.setAdapter(adapter);
            // The base renderData runs only after the adapter is attached.
            super.renderData();
        }
        catch (Exception e) {
            e.printStackTrace();
            showErrorView(true, R.string.retry_again);
        }
    }

    @Override
    public void retryAgain() {
        loadData();
    }

    @Override
    public void showViewsForLoading() {

    }

}
