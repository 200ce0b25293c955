/*
 * Shows a league profile as four tabs of a segmented control: Twitter, fixtures, standings and top
 * scorers. Each tab is backed by a child fragment for the same league. loadData builds the tab
 * titles. The first renderData wires the control to this fragment, and later calls only reselect
 * the saved tab. onItemSelected creates each tab's fragment on first use, keeps it for reuse, and
 * swaps it into the container frame.
 */
package com.melbevio.sport360.fragment.league;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.melbevio.sport360.R;
import com.melbevio.sport360.fragment.BaseFragment;
import com.melbevio.sport360.fragment.common.TwitterFragment;
import com.melbevio.sport360.fragment.match.MatchesFragment;
import com.melbevio.sport360.widget.SegmentedControl;

import java.util.ArrayList;

public class LeagueProfileFragment extends BaseFragment implements SegmentedControl.OnItemClickListener {
    /**
     * Titles are in selection-index order, and the switch in onItemSelected relies on that order:
     * 0 is Twitter and 3 is top scorers.
     */
    ArrayList<String> tabTitles;
    int containerId;
    BaseFragment scorersFragment;
    BaseFragment standingsFragment;
    BaseFragment matchesFragment;
    BaseFragment twitterFragment;
    BaseFragment currentFragment;

    /**
     * Built only once. The catch in loadData sets the list back to null so the next attempt
     * rebuilds it.
     */
    protected void buildTabTitles() {
        if (tabTitles == null) {
            tabTitles = new ArrayList<>();
            tabTitles.add(getString(R.string.twitter));
            tabTitles.add(getString(R.string.fixtures));
            tabTitles.add(getString(R.string.match_standing));
            tabTitles.add(getString(R.string.stats_players));
        }
    }

    @Override
    protected void saveFragmentState(@NonNull Bundle outState) {
        super.saveFragmentState(outState);
    }

    @Override
    public void hideViewsForLoading() {

    }

    @Override
    public boolean isShowing() {
        // Reports true as soon as the view has been inflated and cached, whatever its visibility.
        return container != null;
    }

    @Override
    public void loadData() {
        try {
            showLoadingView();
            buildTabTitles();
            renderData();
        } catch (Exception e) {
            e.printStackTrace();
            // A null title list makes the next renderData go back through loadData.
            tabTitles = null;
            showErrorView();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (this.container == null) {
            this.container = (ViewGroup) inflater.inflate(R.layout.fragment_league_profile, container, false);
            containerId = R.id.framelayout_team_container;
            segmentedControl = (SegmentedControl) this.container.findViewById(R.id.segmentedcontrol_options);
        }
        return this.container;
    }

    @Override
    public void onDestroy() {
        try {
            if (currentFragment != null) {
                getAppCompatActivity().getSupportFragmentManager().beginTransaction().remove(currentFragment).commit();
            }
            scorersFragment = null;
            standingsFragment = null;
            matchesFragment = null;
            twitterFragment = null;
            segmentedControl = null;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        super.onDestroy();
    }

    @Override
    public void onItemSelected(String selectedText, int index) {
        try {
            if (currentFragment != null) {
                // commitNow removes the old child synchronously, so it is gone before the replace
                // below is queued.
                getChildFragmentManager().beginTransaction().remove(currentFragment).commitNow();
            }
            // An index outside 0 to 3 leaves currentFragment as the previous tab, which was just
            // removed, and the replace below adds it back.
            switch (index) {
                case 0:
                    // Each tab fragment is created on its first selection and reused afterwards,
                    // so it keeps what it has loaded.
                    if (twitterFragment == null) {
                        twitterFragment = new TwitterFragment().setLeague(mLeague);
                    }
                    currentFragment = twitterFragment;
                    break;
                // Fixtures
                case 1:
                    if (matchesFragment == null) {
                        matchesFragment = new MatchesFragment().setLeague(mLeague);
                    }
                    currentFragment = matchesFragment;
                    break;
                // Standings
                case 2:
                    if (standingsFragment == null) {
                        standingsFragment = new StandingsFragment().setLeague(mLeague);
                    }
                    currentFragment = standingsFragment;
                    break;
                // Top scorers
                case 3:
                    if (scorersFragment == null) {
                        scorersFragment = new TopScorersExpandableFragment().setLeague(mLeague);
                    }
                    currentFragment = scorersFragment;
                    break;
            }
            getChildFragmentManager().beginTransaction().replace(containerId, currentFragment).commit();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void renderData() {
        try {
            if (tabTitles == null) {
                loadData();
                return;
            }
            // A null listener marks the first render: the control gets its items and this fragment
            // as its listener. Later renders only reselect the tab at savedTabPosition.
            if (segmentedControl.getOnItemClickListener() == null) {
                segmentedControl.setItems(tabTitles);
                segmentedControl.setOnItemClickListener(this);
                super.renderData();
            } else {
                segmentedControl.selectedTabAtPosition(savedTabPosition);
            }
        } catch (Exception e) {
            e.printStackTrace();
            showErrorView();
        }
    }

    @Override
    public void retryAgain() {

    }

    @Override
    public void showViewsForLoading() {

    }
}
