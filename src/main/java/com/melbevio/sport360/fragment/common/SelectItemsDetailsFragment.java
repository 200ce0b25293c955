/*
 * Grid of teams or leagues the user can follow, filled from TeamService or LeagueService. The host
 * activity's FRAGMENT_TYPE extra picks which list is requested, and request() stores the filter
 * values and calls loadData. The network callback stores the response and posts renderData to the
 * UI thread, which builds a new SelectModelItemsAdapter from it. Tapping a grid item follows that
 * team or league.
 */
package com.melbevio.sport360.fragment.common;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.melbevio.sport360.R;
import com.melbevio.sport360.activity.ContainerActivity;
import com.melbevio.sport360.adapter.gridview.SelectModelItemsAdapter;
import com.melbevio.sport360.fragment.BaseFragment;
import com.melbevio.sport360.model.League;
import com.melbevio.sport360.model.Team;
import com.melbevio.sport360.service.net.HttpClientCallBack;
import com.melbevio.sport360.service.sport.LeagueService;
import com.melbevio.sport360.service.sport.TeamService;
import com.melbevio.sport360.service.sport.response.BaseResponse;
import com.melbevio.sport360.service.sport.response.LeagueResponse;
import com.melbevio.sport360.service.sport.response.TeamResponse;

public class SelectItemsDetailsFragment extends BaseFragment {
    public static final int REQUEST_TYPE_TEAMS = 1;
    public static final int REQUEST_TYPE_LEAGUES = 2;
    SelectModelItemsAdapter adapter;
    /**
     * Last response received, kept so renderData can rebuild the adapter from it.
     */
    BaseResponse response;
    GridView gridView;
    /**
     * Filters passed to the services; only the teams request uses selectionType and leagueId,
     * while the leagues request sends only priority and countryId.
     */
    int selectionType = 0;
    int leagueId = -1;
    int priority = 4;
    int countryId = -1;
    /**
     * Overwritten in onCreateView from the activity intent, so this default holds only before the
     * view is created.
     */
    int requestType = REQUEST_TYPE_TEAMS;

    /**
     * Called from the service callback; the response is stored first, and renderData is posted to
     * the UI thread because it touches the grid. If getActivity() returns null after detach, the
     * exception is caught and only printed.
     */
    protected void onResponseReceived(BaseResponse response) {
        try {
            this.response = response;
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        renderData();
                    } catch (Exception e) {
                        e.printStackTrace();
                        showErrorView();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void hideViewsForLoading() {
        gridView.setVisibility(View.GONE);
    }

    @Override
    public void loadData() {
        try {


            // Any requestType other than REQUEST_TYPE_TEAMS falls through to the leagues request.
            if (requestType == REQUEST_TYPE_TEAMS) {

                showLoadingView();
                // Failures show the error view; successes go through onResponseReceived.
                TeamService.getInstance().getTeams(-1L, leagueId, countryId, priority, selectionType, new HttpClientCallBack<TeamResponse>() {
                    @Override
                    public void onFailure(Exception e) {
                        showErrorView();
                    }

                    @Override
                    public void onSuccess(TeamResponse response) {
                        onResponseReceived(response);
                    }
                });
            } else {

                showLoadingView();
                LeagueService.getInstance().getLeagues(priority, countryId, new HttpClientCallBack<LeagueResponse>() {
                    @Override
                    public void onFailure(Exception e) {
                        showErrorView();
                    }

                    @Override
                    public void onSuccess(LeagueResponse response) {
                        onResponseReceived(response);
                    }
                });

            }
        } catch (Exception e) {
            e.printStackTrace();
            showErrorView();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (this.container == null) {
            this.container = (ViewGroup) inflater.inflate(R.layout.fragment_select_items_details, container, false);
            gridView = (GridView) this.container.findViewById(R.id.gridview_items);
        }
        // Read on every onCreateView: FRAGMENT_SELECT_TEAMS selects teams, and any other value,
        // including the default -1, selects leagues.
        int type = getActivity().getIntent().getIntExtra(ContainerActivity.FRAGMENT_TYPE, -1);
        if (type == ContainerActivity.FRAGMENT_SELECT_TEAMS) {
            requestType = REQUEST_TYPE_TEAMS;
        } else {
            requestType = REQUEST_TYPE_LEAGUES;
        }

        // The listener is set again on each onCreateView, replacing the previous one on the cached
        // grid.
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    // The adapter is only set in renderData, so a tap before the first response
                    // throws and is caught below.
                    Object item = adapter.getItem(position);
                    if (item instanceof Team) {
                        Team team = (Team) item;
                        TeamService.getInstance().followTeam(getContext(), team);
                    } else if (item instanceof League) {
                        League league = (League) item;
                        LeagueService.getInstance().followLeague(getContext(), league);
                    }
                    // Redraws the grid after following, so rows are rebuilt from the adapter's
                    // data.
                    adapter.notifyDataSetChanged();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });

        return this.container;
    }

    @Override
    public void renderData() {
        try {
            super.renderData();
            // A new adapter is built on every render rather than updating the old one, so each
            // response replaces the grid contents entirely.
            adapter = new SelectModelItemsAdapter(getContext());
            adapter.addList(this.response);
            gridView.setAdapter(adapter);
        } catch (Exception e) {
            e.printStackTrace();
            showErrorView();
        }
    }

    /**
     * Stores all four parameters and reloads immediately. Order: selectionType, leagueId, priority,
     * countryId.
     */
    public void request(int selectionType, int leagueId, int priority, int countryId) {
        try {
            this.selectionType = selectionType;
            this.leagueId = leagueId;
            this.priority = priority;
            this.countryId = countryId;
            this.loadData();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void retryAgain() {
        // Retry repeats the last request with the stored filters.
        loadData();
    }

    @Override
    public void showViewsForLoading() {
        gridView.setVisibility(View.VISIBLE);
    }
}
