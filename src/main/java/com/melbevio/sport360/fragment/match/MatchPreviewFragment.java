/*
 * Hosts two child fragments, overview and stats, in framelayout_container and switches between
 * them with a SegmentedControl. loadData shows the loading view and builds the two tab titles.
 * renderData hands the titles to the control and registers this fragment as its listener.
 * Selecting index 0 shows the overview and any other index shows the stats. Each child is created
 * on first use, kept afterwards, given the current fixture and the buttons layout as its top view
 * on every switch, then swapped in by a replace transaction.
 */
package com.melbevio.sport360.fragment.match;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.melbevio.sport360.R;
import com.melbevio.sport360.fragment.BaseFragmentWithMatchDetailsListener;
import com.melbevio.sport360.widget.SegmentedControl;

import java.util.ArrayList;

public class MatchPreviewFragment extends BaseFragmentWithMatchDetailsListener implements SegmentedControl.OnItemClickListener {

    LinearLayout buttonsLayout;
    MatchOverviewFragment overviewFragment;
    MatchStatsFragment statsFragment;
    ArrayList<String> tabTitles;

    private void showOverview() {
        if (overviewFragment == null) {
            // setFixture returns the fragment, hence the cast back to MatchOverviewFragment.
            overviewFragment = (MatchOverviewFragment) new MatchOverviewFragment().setFixture(mFixture);
            overviewFragment.setTopView(buttonsLayout);
        }
        overviewFragment.setFixture(mFixture);

        // The top view is set again on later switches only once a fixture exists.
        if (mFixture != null) {
            overviewFragment.setTopView(buttonsLayout);
        }

        // replace removes whichever child sits in the container before adding this one under the
        // "overview" tag.
        getChildFragmentManager().beginTransaction().replace(R.id.framelayout_container, overviewFragment, "overview").commit();
    }

    private void showStats() {
        if (statsFragment == null) {
            statsFragment = (MatchStatsFragment) new MatchStatsFragment().setFixture(mFixture);
            statsFragment.setTopView(buttonsLayout);
        }

        statsFragment.setFixture(mFixture);

        if (mFixture != null) {
            statsFragment.setTopView(buttonsLayout);
        }

        // Same swap as showOverview, using the "stats" tag.
        getChildFragmentManager().beginTransaction().replace(R.id.framelayout_container, statsFragment, "stats").commit();
    }


    /**
     * Built once; the order must match onItemSelected, with index 0 for the overview and index 1
     * for the stats.
     */
    protected void initTabTitles() {

        if (tabTitles == null) {
            tabTitles = new ArrayList<>();
            tabTitles.add(getString(R.string.match_overview));
            tabTitles.add(getString(R.string.match_stats));
        }
    }


    @Override
    public void hideViewsForLoading() {
        if (isActive()) {
            container.findViewById(R.id.framelayout_container).setVisibility(View.INVISIBLE);
            buttonsLayout.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void loadData() {
        try {
            showLoadingView();
            initTabTitles();
        } catch (Exception e) {
            e.printStackTrace();
            // Resetting to null makes the next loadData rebuild the titles from scratch.
            tabTitles = null;
            showErrorView();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        if (container == null)
            container = (ViewGroup) inflater.inflate(R.layout.fragment_match_preview, parent, false);

        // Rebound on every call, even when the container is reused.
        buttonsLayout = (LinearLayout) container.findViewById(R.id.linearlayout_buttons);
        segmentedControl = (SegmentedControl) container.findViewById(R.id.segmentedcontrol);

        return container;
    }

    @Override
    public void onItemSelected(String item, int selectedIndex) {
        try {
            if (selectedIndex == 0)
                showOverview();
            else
                showStats();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void renderData() {

        try {
            // The items and the listener are set before super.renderData, and any exception here
            // is only printed.
            segmentedControl.setItems(tabTitles);
            segmentedControl.setOnItemClickListener(this);
            super.renderData();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void showViewsForLoading() {
        if (isActive()) {
            container.findViewById(R.id.framelayout_container).setVisibility(View.VISIBLE);
            buttonsLayout.setVisibility(View.VISIBLE);
        }
    }

}
