/*
 * Builds the three match list tabs up front: all matches, matches of followed leagues, and matches
 * of followed teams. The followed lists are copied when the adapter is created, so follows changed
 * later show only once a new adapter is built.
 */
package com.melbevio.sport360.adapter.pager;

import android.content.Context;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.melbevio.sport360.R;
import com.melbevio.sport360.fragment.BaseFragment;
import com.melbevio.sport360.fragment.match.MatchesFragment;
import com.melbevio.sport360.service.sport.LeagueService;
import com.melbevio.sport360.service.sport.TeamService;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Vector;

public class MatchesPagerAdapter extends BaseFragmentStatePagerAdapter {
    private String [] tabTitles = null;
    private Vector<BaseFragment> matchesFragments = null;
    private SoftReference<Context> mContext = null;

    public MatchesPagerAdapter(FragmentManager fm, Context context, TabLayout tabLayout) {
        super(fm);
        tabTitles = new String[] {
                context.getString(R.string.global_matches),
                context.getString(R.string.my_leagues_matches),
                context.getString(R.string.my_teams_matches)
        };
        mContext = new SoftReference<>(context);
        matchesFragments = new Vector<>();
        matchesFragments.add(new MatchesFragment());
        matchesFragments.add(new MatchesFragment().setLeagues(new ArrayList<>(LeagueService
                .getInstance().getFollowedLeagues(context))));
        matchesFragments.add(new MatchesFragment().setTeams(new ArrayList<>(TeamService
                .getInstance().getFollowedTeams(context))));
    }

    @Override
    public int getCount() {
        // The context is held softly. Once it is cleared, the pager reports zero pages; otherwise
        // the count stays at three, matching tabTitles and matchesFragments.
        return (mContext != null && mContext.get() != null ? 3 : 0);
    }

    @Override
    public Fragment getItem(int position) {
        // Returns the same prebuilt fragment on every call for a given position.
        return matchesFragments.get(position);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return tabTitles[position];
    }
}
