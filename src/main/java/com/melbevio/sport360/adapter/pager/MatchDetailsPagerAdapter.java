/*
 * Drives the match details tabs. Five page fragments are built once, in the same order as the tab
 * titles, and each is wired to the parent MatchDetailsFragment, which supplies the top view and
 * listens for top-view display. The parent then pushes fixture state through setFixture,
 * startLoadingFixture, updateFixture and failedToLoadingFixture, and each of these fans out to
 * every page. getItem never recreates pages, so each page keeps whatever fixture it was last
 * given.
 */
package com.melbevio.sport360.adapter.pager;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.melbevio.sport360.R;
import com.melbevio.sport360.fragment.BaseFragment;
import com.melbevio.sport360.fragment.BaseFragmentWithMatchDetailsListener;
import com.melbevio.sport360.fragment.league.StandingsFragment;
import com.melbevio.sport360.fragment.match.MatchDetailsFragment;
import com.melbevio.sport360.fragment.match.MatchLineupFragment;
import com.melbevio.sport360.fragment.match.MatchPreviewFragment;
import com.melbevio.sport360.fragment.match.MatchVideosFragment;
import com.melbevio.sport360.fragment.match.MatchesHistoryFragment;
import com.melbevio.sport360.model.Fixture;

import java.util.Vector;

public class MatchDetailsPagerAdapter extends BaseFragmentStatePagerAdapter{
    /**
     * Index-aligned with mFragments, and getPageTitle reads it directly, so a new page needs a
     * title at the same position.
     */
    private String [] tabTitles = null;

    private Vector<BaseFragment> mFragments = null;

    public MatchDetailsPagerAdapter(FragmentManager fm, Context context, MatchDetailsFragment fragmentBase) {
        super(fm);
        tabTitles = new String[] {
                context.getString(R.string.match_events),
                context.getString(R.string.match_lineup),
                context.getString(R.string.match_history),
                context.getString(R.string.match_standing),
                context.getString(R.string.match_videos),
        };

        mFragments = new Vector<>();

        // Each page receives the parent's top view as it was read at construction time.
        mFragments.add(new MatchPreviewFragment().setTopView(fragmentBase.getTopView()));
        mFragments.add(new MatchLineupFragment().setTopView(fragmentBase.getTopView()));
        mFragments.add(new MatchesHistoryFragment().setTopView(fragmentBase.getTopView()));
        mFragments.add(new StandingsFragment().setTopView(fragmentBase.getTopView()));
        mFragments.add(new MatchVideosFragment().setTopView(fragmentBase.getTopView()));

        // Only pages that are BaseFragmentWithMatchDetailsListener get a reference to the parent.
        // Every page, listener or not, reports top-view display to the parent.
        for (BaseFragment pageFragment : mFragments) {
            if (pageFragment instanceof BaseFragmentWithMatchDetailsListener) {
                ((BaseFragmentWithMatchDetailsListener)pageFragment).setParentFragmentBase(fragmentBase);
            }
            pageFragment.setDisplayTopViewListener(fragmentBase);
        }
    }

    public void failedToLoadingFixture(Fixture displayFixture) {
        for (BaseFragment f : mFragments) {
            // Each page has its own try, so one failing page does not stop the rest from being
            // notified; the other broadcast methods use the same pattern.
            try {
                if (f instanceof BaseFragmentWithMatchDetailsListener) {
                    ((BaseFragmentWithMatchDetailsListener) f).failedToLoadingFixture(displayFixture);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public int getCount() {
        return mFragments.size();
    }

    @Override
    public Fragment getItem(int position) {
        // Every page, including the one being returned, is marked as not showing before the pager
        // receives it.
        for (BaseFragment f : mFragments) {
            f.setShowing(false);
        }
        return mFragments.get(position);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return tabTitles[position];
    }

    public void setFixture(Fixture fixture) {
        for (BaseFragment f : mFragments) {
            try {
                // With a null fixture, fixture.getLeague() throws after setFixture has already
                // been called on the page; the catch keeps the loop going.
                f.setFixture(fixture);
                f.setLeague(fixture.getLeague());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void startLoadingFixture(Fixture displayFixture) {
        for (BaseFragment f : mFragments) {
            try {
                if (f instanceof BaseFragmentWithMatchDetailsListener) {
                    ((BaseFragmentWithMatchDetailsListener) f).startLoadingFixture(displayFixture);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void updateFixture(Fixture fixture) {
        for (BaseFragment f : mFragments) {
            try {
                // Listener pages handle the update themselves. The other pages only receive the
                // fixture, unlike setFixture in this class, which also passes the fixture's
                // league.
                if (f instanceof BaseFragmentWithMatchDetailsListener) {
                    ((BaseFragmentWithMatchDetailsListener) f).updateFixture(fixture);
                } else {
                    f.setFixture(fixture);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
