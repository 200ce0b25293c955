/*
 * Hosts a tabbed pager of match pages. onCreateView builds everything once: it inflates the
 * layout, attaches a MatchesPagerAdapter built on the child fragment manager and links the
 * TabLayout to the ViewPager. Later calls reuse the cached container. The loading, retry and
 * show/hide hooks are empty, so this fragment fetches nothing itself.
 */
package com.melbevio.sport360.fragment.match;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.melbevio.sport360.R;
import com.melbevio.sport360.adapter.pager.MatchesPagerAdapter;
import com.melbevio.sport360.fragment.BaseFragment;
import com.melbevio.sport360.model.League;
import com.melbevio.sport360.model.Team;
import com.melbevio.sport360.service.sport.LeagueService;
import com.melbevio.sport360.service.sport.TeamService;

import java.util.List;

public class MatchesPagerFragment extends BaseFragment {

    private AppCompatActivity mAppCompatActivity;
    private MatchesPagerAdapter mMatchesPagerAdapter;
    private TabLayout mTabLayout;
    private ViewPager mPager;

    @Override
    public void hideViewsForLoading() {

    }

    @Override
    public void loadData() {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Setup runs only while no container is cached, so tabs and adapter are not rebuilt when
        // the view is created again.
        if (this.container == null) {
            try {
                this.container = (ViewGroup) inflater.inflate(R.layout.fragment_matches_pager, container, false);
                mTabLayout = (TabLayout) this.container.findViewById(R.id.tablayout_videos);
                mPager = (ViewPager) this.container.findViewById(R.id.pager);
                // The child fragment manager ties the pages' fragments to this fragment, not to
                // the activity.
                mMatchesPagerAdapter = new MatchesPagerAdapter(getChildFragmentManager(), getContext(), mTabLayout);
                mPager.setAdapter(mMatchesPagerAdapter);
                mAppCompatActivity = (AppCompatActivity) getActivity();
                // This runs after the adapter is set, so the tabs are built from the adapter's
                // pages.
                mTabLayout.setupWithViewPager(mPager);
                List<Team> teams = TeamService.getInstance().getFollowedTeams(getAppCompatActivity());
                List<League> leagues = LeagueService.getInstance().getFollowedLeagues(getAppCompatActivity());
                if (teams.size() != 0 || leagues.size() == 0) {}
            }
            catch (Exception e) {
                // A failure is only printed, and the method still returns whatever container
                // exists, which may be null if inflation failed.
                e.printStackTrace();
            }
        }
        return this.container;
    }

    @Override
    public void renderData() {
        super.renderData();
    }

    @Override
    public void retryAgain() {

    }

    @Override
    public void showViewsForLoading() {

    }
}
