/*
 * Shows the fixture's statistics in a RecyclerView through MatchStatsAdapter, but only when the
 * fixture carries an extra of type "stats". loadData chooses between rendering, a no-data view and
 * a retryable error, and retryAgain simply reruns that choice. Both loading hooks are empty here.
 */
package com.melbevio.sport360.fragment.match;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.melbevio.sport360.R;
import com.melbevio.sport360.adapter.recyclerview.MatchStatsAdapter;
import com.melbevio.sport360.fragment.BaseFragmentWithMatchDetailsListener;
import com.melbevio.sport360.model.Extra;

public class MatchStatsFragment extends BaseFragmentWithMatchDetailsListener {



    @Override
    public void hideViewsForLoading() {
    }


    @Override
    public void loadData() {

        try {
            super.loadData();

            if (mFixture != null) {
                if (mFixture.extras != null) {
                    boolean found = false;
                    // The match is case-insensitive, and one "stats" extra anywhere in the list is
                    // enough.
                    for (Extra extra: mFixture.extras ) {
                        if (extra.type.equalsIgnoreCase("stats"))
                            found = true;
                    }
                    if (found)
                        renderData();
                    else
                        showNoDataErrorView();
                } else {
                    showNoDataErrorView();
                }
            } else {
                // A missing fixture gets a retryable error rather than the no-data view.
                showErrorView(true, R.string.retry_again);
            }

        } catch (Exception e) {
            // Any exception during the check also ends in the retryable error.
            showErrorView(true, R.string.retry_again);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        if (container == null) {
            container = (ViewGroup) inflater.inflate(R.layout.fragment_match_stats, parent, false);
        }

        // The layout manager and list are rebound on every onCreateView, even when the container
        // is reused.
        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView =(RecyclerView) container.findViewById(R.id.recyclerview_stats);

        attachTopViewScrollListener();

        return container;
    }

    @Override
    public void renderData() {
        try {
            // The adapter is rebuilt from the current fixture, and a failure shows the retryable
            // error.
            MatchStatsAdapter adapter = new MatchStatsAdapter(getActivity(), mFixture);
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setAdapter(adapter);

            super.renderData();
        } catch (Exception e) {
            e.printStackTrace();
            showErrorView(true, R.string.retry_again);
        }
    }


    @Override
    public void retryAgain() {
        // Retrying repeats the full stats check instead of rendering directly.
        loadData();
    }


    @Override
    public void showViewsForLoading() {
    }
}
