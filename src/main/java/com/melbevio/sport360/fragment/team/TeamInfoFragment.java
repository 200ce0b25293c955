/*
 * Loads one team's details through TeamService and shows them in a three-column grid. loadData
 * starts the request with a callback. On success the response is kept in a field, and the work
 * moves to the UI thread, where an empty response shows the no-data view and anything else goes to
 * renderData. renderData builds the adapter once and reuses it, and it falls back to loadData
 * while no response is held. Errors at each step end in the retry view, and retryAgain simply
 * loads again.
 */
package com.melbevio.sport360.fragment.team;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.melbevio.sport360.R;
import com.melbevio.sport360.adapter.recyclerview.TeamInfoAdapter;
import com.melbevio.sport360.fragment.BaseFragment;
import com.melbevio.sport360.service.net.HttpClientCallBack;
import com.melbevio.sport360.service.sport.TeamService;
import com.melbevio.sport360.service.sport.response.TeamResponse;

public class TeamInfoFragment extends BaseFragment {
    TeamInfoAdapter teamInfoAdapter;
    TeamResponse teamResponse;

    /**
     * Shared error path for the callback and render steps: prints the exception and shows the
     * error view with the retry text.
     */
    private void onError(Exception e) {
        e.printStackTrace();
        showErrorView(true,R.string.retry_again);
    }


    @Override
    public void hideViewsForLoading() {
        recyclerView.setVisibility(View.GONE);
    }

    @Override
    public void loadData() {
        try {
            showLoadingView();
            // Only the team id is real here; every other argument is -1. A null mTeam throws at
            // this line and lands in the catch below.
            TeamService.getInstance().getTeams(mTeam.team_id,-1L,-1L,-1, -1,new HttpClientCallBack<TeamResponse>() {
                @Override
                public void onFailure(Exception exception) {
                    // Unlike onError, this path shows the retry view without printing the
                    // exception.
                    showErrorView(true,R.string.retry_again);
                }

                @Override
                public void onSuccess(TeamResponse response) {
                    try {
                        teamResponse = response;
                        // View work is moved to the activity's UI thread. If the fragment is
                        // detached, getActivity() is null and the resulting exception goes to
                        // onError.
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    if (teamResponse.getSize() == 0) {
                                        showNoDataErrorView();
                                    } else {
                                        renderData();
                                    }
                                }catch (Exception e) {
                                    onError(e);
                                }
                            }
                        });
                    } catch (Exception e) {
                        onError(e);
                    }
                }
            });
        }catch (Exception e) {
            onError(e);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated only once and kept in container, so a recreated view reuses the
        // same hierarchy; the RecyclerView is still looked up on every call.
        if (this.container == null) {
            this.container = (ViewGroup) inflater.inflate(R.layout.fragment_team_info, container, false);
        }
        recyclerView = (RecyclerView) this.container.findViewById(R.id.recyclerview_team_info);
        recyclerView.setHasFixedSize(false);
        return this.container;
    }

    @Override
    public void renderData() {
        try {
            if (teamResponse == null) {
                loadData();
            } else {
                // A new GridLayoutManager is made on each render and handed to a reused adapter,
                // so the adapter and the RecyclerView share the same manager.
                layoutManager = new GridLayoutManager(getContext(),3);
                if (teamInfoAdapter == null) {
                    // The adapter's last argument is the negation of isFullScreen.
                    teamInfoAdapter = new TeamInfoAdapter(getContext(), teamResponse,(GridLayoutManager) layoutManager,!isFullScreen());
                } else {
                    teamInfoAdapter.setGridLayoutManager((GridLayoutManager) layoutManager);
                }
                recyclerView.setLayoutManager(layoutManager);
                recyclerView.setAdapter(teamInfoAdapter);
            }
        } catch (Exception e) {
            onError(e);
        } finally
        {
            // Running in finally means the superclass step happens after success, failure or the
            // loadData fallback alike.
            super.renderData();
        }
    }

    @Override
    public void retryAgain() {
        loadData();
    }

    @Override
    public void showViewsForLoading() {
        recyclerView.setVisibility(View.VISIBLE);
    }
}
