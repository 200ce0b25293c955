/*
 * Pages one LeagueProfileFragment per league, in list order. getItem reuses fragments from a cache
 * of the three most recently created ones. getItemPosition makes every page rebuild whenever the
 * pager is notified of a change.
 */
package com.melbevio.sport360.adapter.pager;

import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.Log;

import com.melbevio.sport360.fragment.BaseFragment;
import com.melbevio.sport360.fragment.league.LeagueProfileFragment;
import com.melbevio.sport360.model.League;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class LeaguesPagerAdapter extends BaseFragmentStatePagerAdapter {

    private List<League> mLeagues;
    private ArrayList<BaseFragment> mFragments;

    public LeaguesPagerAdapter(FragmentManager fm, List<League> leagues) {
        super(fm);
        // Copies the caller's list, so later changes to that list reach the adapter only through
        // addLeagues; a null list throws here.
        mLeagues = new ArrayList<>(leagues);
        mFragments = new ArrayList<>();
    }

    public void addLeagues(List<League> leagues) {
        if (leagues != null) {
            for (League league : leagues) {
                // Duplicates are found with League.equals, so a league already present keeps its
                // position and new leagues are appended at the end.
                if (!mLeagues.contains(league)) {
                    mLeagues.add(league);
                }
            }
            List<League> copyOfLeagues = new Vector<>(mLeagues);
            for (League league : copyOfLeagues) {
                mLeagues.contains(league);
            }
        }
    }

    @Override
    public int getCount() {
        return mLeagues.size();
    }

    @Override
    public Fragment getItem(int position) {
        Log.w("SPORT360", "LeagueProfileFragment is being created");
        League league = mLeagues.get(position);
        for (BaseFragment fragment : mFragments) {
            if (fragment.mLeague.equals(league)) {
                return fragment;
            }
        }

        BaseFragment fragment = new LeagueProfileFragment().setLeague(league);
        mFragments.add(fragment);
        // Caps the cache at three. When a fourth distinct league is requested, the earliest
        // created fragment is dropped, and it is created again if the user pages back to it.
        if (mFragments.size() > 3) {
            mFragments.remove(0);
        }
        return fragment;
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        // POSITION_NONE makes the pager treat every existing page as gone after
        // notifyDataSetChanged, so each page is requested again through getItem.
        return POSITION_NONE;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Any exception, such as an out-of-range index, is printed and the title falls back to
        // "??".
        try {
            return mLeagues.get(position).getName();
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
