/*
 * Pages one TeamProfileFragment per team. addTeams replaces the team list with the caller's list
 * but keeps the order of teams already shown, and getItemPosition makes pages rebuild after each
 * change. Created fragments are kept with no size limit and looked up by team.
 */
package com.melbevio.sport360.adapter.pager;

import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.melbevio.sport360.fragment.BaseFragment;
import com.melbevio.sport360.fragment.team.TeamProfileFragment;
import com.melbevio.sport360.model.Team;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class TeamsPagerAdapter extends BaseFragmentStatePagerAdapter {

    private List<Team> mTeams;
    private ArrayList<BaseFragment> mFragments;

    public TeamsPagerAdapter(FragmentManager fm, List<Team> teams) {
        super(fm);
        mTeams = new ArrayList<>(teams);
        mFragments = new ArrayList<>();
    }

    /**
     * Example: the current list [A, B] and the argument [B, C] give [A, B, C] after the merge and
     * [B, C] after the removal pass. A null argument leaves the list unchanged.
     */
    public void addTeams(List<Team> teams) {
        if (teams != null) {
            for (Team team : teams) {
                if (!mTeams.contains(team)) {
                    mTeams.add(team);
                }
            }
            // if a team does not belong anymore to list remove it
            List<Team> copyOfTeams = new Vector<>(mTeams);
            for (Team team : copyOfTeams) {
                if (!teams.contains(team)) {
                    mTeams.remove(team);
                }
            }
        }
    }

    @Override
    public int getCount() {
        return mTeams.size();
    }

    @Override
    public Fragment getItem(int position) {
        Team team = mTeams.get(position);
        // Fragments of teams that are no longer listed stay in mFragments and are reused if the
        // team comes back.
        for (BaseFragment fragment : mFragments) {
            if (fragment.mTeam.equals(team)) {
                return fragment;
            }
        }

        BaseFragment fragment = new TeamProfileFragment().setTeam(mTeams.get(position));
        mFragments.add(fragment);
        return fragment;
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        return POSITION_NONE;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // For an out-of-range position, the exception is printed and the title is "??".
        try {
            return mTeams.get(position).getName();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "??";
    }

    @Override
    public Parcelable saveState() {
        return null;
    }
}
