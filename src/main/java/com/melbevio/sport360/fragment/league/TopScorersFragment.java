/*
 * Shows a league's top goal scorers in a list that can be pulled to refresh. loadData shows the
 * loading view and asks TopScorersService for mLeague's scorers. The success callback stores the
 * response and posts renderData to the UI thread, which either builds a TopScorersAdapter or shows
 * the no-data view. The last response is written to the saved-state bundle and read back on
 * restore. The inflated view is kept in container and reused on later onCreateView calls.
 */
package com.melbevio.sport360.fragment.league;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.melbevio.sport360.R;
import com.melbevio.sport360.adapter.listview.TopScorersAdapter;
import com.melbevio.sport360.fragment.BaseFragment;
import com.melbevio.sport360.service.net.HttpClientCallBack;
import com.melbevio.sport360.service.sport.TopScorersService;
import com.melbevio.sport360.service.sport.response.TopScorersResponse;

public class TopScorersFragment extends BaseFragment{
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private TopScorersResponse mTopScorersResponse;

    @Override
    protected void saveFragmentState(@NonNull Bundle outState) {
        super.saveFragmentState(outState);
        if(outState != null){
            if(mTopScorersResponse != null){
                // Written only once a response has arrived; if the key is never written,
                // getParcelable on restore returns null and the field stays empty.
                outState.putParcelable("mTopScorersResponse", mTopScorersResponse);
            }
        }
    }

    @Override
    protected void restoreFragmentState(@Nullable Bundle savedInstanceState) {
        super.restoreFragmentState(savedInstanceState);
        if(savedInstanceState != null){
            // The key must match the one used in saveFragmentState.
            mTopScorersResponse = savedInstanceState.getParcelable("mTopScorersResponse");
        }
    }

    @Override
    public void hideViewsForLoading() {
        if(isActive()){
            // Acts only while isActive reports true; showViewsForLoading below undoes this.
            listView.setVisibility(View.GONE);
        }
    }

    @Override
    public void loadData() {
        try{
            showLoadingView();
            // onSuccess sends rendering through runOnUiThread, so the view work happens on the UI
            // thread whichever thread delivers the callback.
            TopScorersService.getInstance().getTopScorers(mLeague, new HttpClientCallBack<TopScorersResponse>() {
                @Override
                public void onFailure(Exception e) {
                    e.printStackTrace();
                    showErrorView();
                }

                @Override
                public void onSuccess(TopScorersResponse response) {
                    try{
                        status = FAILED;
                        mTopScorersResponse = response;
                        // getActivity() returns null once the fragment is detached; the exception
                        // that follows is caught below and turns into the error view.
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    renderData();
                                }catch (Exception e){
                                    e.printStackTrace();
                                }
                            }
                        });
                    }catch (Exception e){
                        e.printStackTrace();
                        showErrorView();
                    }
                }
            });

        }catch (Exception e){
            showErrorView();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated only once, so a second call returns the same view tree and does
        // not attach a second refresh listener.
        if(this.container == null){
            this.container = (ViewGroup) inflater.inflate(R.layout.fragment_league_topscorers, container,false);
            listView = this.container.findViewById(R.id.listview_top_scorers);
            mSwipeRefreshLayout = this.container.findViewById(R.id.swiperefreshlayout_topscorers);
            mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    // A pull reruns the whole load, loading view included.
                    loadData();
                }
            });

        }

        return this.container;
    }

    @Override
    public void renderData() {
        try{
            super.renderData();
            // Stops the refresh spinner whether or not any scorers came back.
            mSwipeRefreshLayout.setRefreshing(false);
            // A size of zero shows the no-data view instead of an adapter; a null response throws
            // here and is caught as an error.
            if(mTopScorersResponse.getSize() > 0){
                TopScorersAdapter adapter = new TopScorersAdapter(getActivity(), mTopScorersResponse.data.top_goal_scorers);
                listView.setAdapter(adapter);
            }
            else{
                showNoDataErrorView();
            }
            hideLoadingView();
        }catch (Exception e){
            e.printStackTrace();
            showErrorView();
        }
    }

    @Override
    public void retryAgain() {
        try{
            // Retry is just a fresh load; exceptions that escape loadData are only logged.
            loadData();
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    @Override
    public void showViewsForLoading() {
        if(isActive()){
            // Mirrors hideViewsForLoading, with the same isActive guard.
            listView.setVisibility(View.VISIBLE);
        }
    }
}
