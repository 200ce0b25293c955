/*
 * Lists the leagues the user follows as pages of a ViewPager with a tab strip, each tab showing
 * the league's logo and name. loadData fetches the followed leagues on a background thread, sorts
 * them, and posts the result to the main thread. There, an empty list shows a prompt to follow
 * leagues; otherwise renderData builds the pager adapter or updates it. The menu's add action
 * opens the league picker and sets the static mShouldRefresh flag.
 */
package com.melbevio.sport360.fragment.league;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.melbevio.sport360.R;
import com.melbevio.sport360.adapter.pager.LeaguesPagerAdapter;
import com.melbevio.sport360.fragment.BaseFragment;
import com.melbevio.sport360.model.League;
import com.melbevio.sport360.service.sport.LeagueService;
import com.melbevio.sport360.util.IntentUtil;
import com.squareup.picasso.Picasso;

import java.util.Collections;
import java.util.List;

public class LeaguesFragment extends BaseFragment {
    /**
     * Static, so it is shared by all instances and outlives the fragment. It is set when the
     * picker opens and cleared once renderData has pushed the leagues into an existing adapter.
     */
    public static boolean mShouldRefresh = false;
    List<League> leagues;
    LeaguesPagerAdapter pagerAdapter;
    ViewPager viewPager;
    TabLayout tabLayout;

    private void openSelectLeagues() {
        showLoadingView();
        IntentUtil.openSelectLeagues(getActivity());
        mShouldRefresh = true;
    }

    @Override
    public int getMenuResourceId() {
        return R.menu.add_items_menu;
    }

    @Override
    public void hideViewsForLoading() {
        tabLayout.setVisibility(View.GONE);
        viewPager.setVisibility(View.GONE);
    }

    @Override
    public void loadData() {
        try {
            showLoadingView();
            // With the adapter cleared, the render after this load always builds a new pager
            // adapter. The mShouldRefresh update path applies only when renderData runs while an
            // adapter is still held.
            pagerAdapter = null;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        leagues = LeagueService.getInstance().getFollowedLeagues(getContext());
                        // Sorting relies on League's natural order. Any exception in this thread
                        // shows the error view.
                        Collections.sort(leagues);
                        // The result is handed to the main thread after a 100 ms delay. Null or
                        // empty leagues show the follow-leagues prompt instead of the pager.
                        container.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    if (leagues == null || leagues.size() == 0) {
                                        showErrorView(R.string.follow_leagues, -1, R.string.follow_leagues_message);
                                    } else {
                                        renderData();
                                    }
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            }
                        }, 100);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        container.post(new Runnable() {
                            @Override
                            public void run() {
                                showErrorView();
                            }
                        });
                    }
                }
            }).start();
        } catch (Exception e) {
            showErrorView();
            e.printStackTrace();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (this.container == null) {
            this.container = (ViewGroup) inflater.inflate(R.layout.fragment_teams, container, false);
        }
        // The views are looked up on every call, even when the cached container is reused, because
        // onDestroyView clears these fields.
        viewPager = (ViewPager) this.container.findViewById(R.id.viewpager_teams);
        tabLayout = (TabLayout) this.container.findViewById(R.id.tablayout_teams);

        return this.container;
    }

    @Override
    public void onDestroyView() {
        try {
            tabLayout = null;
            pagerAdapter = null;
            viewPager = null;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        super.onDestroyView();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the add action is handled here; every other item goes to the base class.
        if (item.getItemId() != R.id.action_add_items) {
            return super.onOptionsItemSelected(item);
        }
        openSelectLeagues();
        return true;
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void renderData() {
        try {
            // An existing adapter receives the leagues only after the picker was opened. Otherwise
            // a new adapter is bound and the tab layout is tied to the pager.
            if (pagerAdapter != null) {
                if (mShouldRefresh) {
                    pagerAdapter.addLeagues(leagues);
                    pagerAdapter.notifyDataSetChanged();
                    mShouldRefresh = false;
                }
            } else {
                pagerAdapter = new LeaguesPagerAdapter(getChildFragmentManager(), leagues);
                pagerAdapter.notifyDataSetChanged();
                viewPager.invalidate();
                viewPager.setAdapter(pagerAdapter);
                tabLayout.setupWithViewPager(viewPager, true);
            }

            League currentLeague;
            LayoutInflater inflater = (LayoutInflater) getActivity()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // Tabs are matched to leagues by index. A tab view is inflated for each league but set
            // on the tab only when that tab has no custom view yet.
            for (int i = 0; i < leagues.size(); i++) {
                currentLeague = leagues.get(i);
                View tabView = inflater.inflate(R.layout.custom_view_league_pager_tabview, null, false);
                if (tabLayout.getTabAt(i).getCustomView() == null) {
                    tabLayout.getTabAt(i).setCustomView(tabView);
                }
                ImageView logoImageView = (ImageView) tabView.findViewById(R.id.imageview_logo);
                TextView textView = (TextView) tabView.findViewById(R.id.textview_name);
                // A logo is loaded only when the icon URL is longer than three characters. It is
                // scaled into 64 by 64, with the league placeholder shown while it loads.
                if (currentLeague.getIconURL() != null && currentLeague.getIconURL().length() > 3) {
                    Picasso.with(getActivity())
                            .load(currentLeague.getIconURL())
                            .placeholder(R.drawable.ic_leagues)
                            .resize(64, 64)
                            .centerInside()
                            .into(logoImageView);
                }
                textView.setText(currentLeague.getName());
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            // The finally block lets the base class finish rendering even if filling a tab threw.
            super.renderData();
        }
    }

    @Override
    public void retryAgain() {
        // Retrying does something only when no leagues are followed, and then it opens the picker.
        if (leagues == null || leagues.size() == 0) {
            openSelectLeagues();
        }
    }

    @Override
    public void showViewsForLoading() {
        tabLayout.setVisibility(View.VISIBLE);
        viewPager.setVisibility(View.VISIBLE);
    }
}
