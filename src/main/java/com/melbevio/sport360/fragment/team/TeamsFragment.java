/*
 * Shows the followed teams as pages in a ViewPager, with one tab per team carrying its logo and
 * name. loadData reads and sorts the followed list on a worker thread and posts back to the view.
 * An empty list shows a prompt to follow teams; otherwise renderData fills the pager and the tab
 * views. The add action and retry open team selection and set the static mShouldRefresh flag. A
 * render that finds an adapter already in place adds the teams to it, while a render with no
 * adapter (for example after loadData clears it) builds a new one.
 */
package com.melbevio.sport360.fragment.team;

import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.melbevio.sport360.R;
import com.melbevio.sport360.adapter.pager.TeamsPagerAdapter;
import com.melbevio.sport360.fragment.BaseFragment;
import com.melbevio.sport360.model.Team;
import com.melbevio.sport360.service.sport.TeamService;
import com.melbevio.sport360.util.IntentUtil;
import com.squareup.picasso.Picasso;

import java.util.Collections;
import java.util.List;

public class TeamsFragment extends BaseFragment {

    ViewPager viewPager;
    TabLayout tabLayout;
    TeamsPagerAdapter pagerAdapter;

    /**
     * Static, so it is shared by every instance and outlives this fragment. It is set when team
     * selection opens and cleared once a refresh has been applied.
     */
    public static boolean mShouldRefresh;

    List<Team> teams;

    private void openSelectTeams() {
        // The loading view stays up while the user is away, until new data renders on return.
        showLoadingView();
        IntentUtil.openSelectTeams(getActivity());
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

            // Clearing the adapter makes the next renderData build a fresh one instead of taking
            // the refresh path.
            pagerAdapter = null;

            // Followed teams are read off the UI thread, then rendered on the view's thread
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        teams = TeamService.getInstance().getFollowedTeams(getContext());
                        // The list is sorted in place by Team's natural order before any view sees
                        // it; a null list throws here and goes to the catch.
                        Collections.sort(teams);
                        // Posting to container runs the result handling on the view's UI thread.
                        container.post(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    if (teams == null || teams.size() == 0) {
                                        // An empty list shows the follow-teams prompt; retryAgain
                                        // then opens team selection.
                                        showErrorView(R.string.follow_teams, -1, R.string.follow_teams_message);
                                    } else {
                                        renderData();
                                    }
                                } catch (Exception e) {
                                    showErrorView();
                                    e.printStackTrace();
                                }
                            }
                        });
                    } catch (Exception e) {
                        showErrorView();
                        e.printStackTrace();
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
            container = (ViewGroup) inflater.inflate(R.layout.fragment_teams, container, false);
            this.container = container;
        }
        // The pager and tabs are looked up again on every call, because onDestroyView clears them
        // while the container is kept.
        viewPager = (ViewPager) this.container.findViewById(R.id.viewpager_teams);
        tabLayout = (TabLayout) this.container.findViewById(R.id.tablayout_teams);
        return this.container;
    }

    @Override
    public void onDestroyView() {
        try {
            // These belonged to the destroyed view. Clearing pagerAdapter also makes the next
            // render build a new adapter for the new view.
            pagerAdapter = null;
            tabLayout = null;
            viewPager = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroyView();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_add_items:
                openSelectTeams();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void renderData() {
        try {
            if (pagerAdapter != null) {
                // With an adapter in place, teams are added only after a return from team
                // selection; otherwise the adapter is left as it is.
                if (mShouldRefresh) {
                    pagerAdapter.addTeams(teams);
                    pagerAdapter.notifyDataSetChanged();
                    mShouldRefresh = false;
                }
            } else {
                pagerAdapter = new TeamsPagerAdapter(getChildFragmentManager(), teams);
                pagerAdapter.notifyDataSetChanged();

                viewPager.invalidate();
                viewPager.setAdapter(pagerAdapter);
                // With autoRefresh true, the tabs are rebuilt whenever the adapter's data changes.
                tabLayout.setupWithViewPager(viewPager, true);
            }

            LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Tab i must exist for every team i. A missing tab throws, which stops the loop and is
            // caught below.
            for (int i = 0; i < teams.size(); i++) {
                Team team = teams.get(i);
                View view = inflater.inflate(R.layout.custom_view_teams_pager_tabview, null, false);
                // A tab that already has a custom view keeps it, so the freshly inflated view
                // filled below is not shown for that tab.
                if (tabLayout.getTabAt(i).getCustomView() == null) {
                    tabLayout.getTabAt(i).setCustomView(view);
                }
                ImageView imageView = (ImageView) view.findViewById(R.id.imageview_logo);
                TextView textView = (TextView) view.findViewById(R.id.textview_name);
                // Icon URLs of five characters or fewer are skipped, leaving the image view as the
                // layout defines it.
                if (team.getIconURL() != null && team.getIconURL().length() > 5) {
                    Picasso.with(getActivity()).load(team.getIconURL()).placeholder(R.drawable.ic_teams).resize(64, 64).centerInside().into(imageView);
                }
                textView.setText(team.getName());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Running in finally means the superclass step happens after success or failure alike.
            super.renderData();
        }
    }

    @Override
    public void retryAgain() {
        // Retry acts only when no teams are held, by opening team selection; otherwise it does
        // nothing.
        if (teams == null || teams.size() == 0) {
            openSelectTeams();
        }
    }

    @Override
    public void showViewsForLoading() {
        tabLayout.setVisibility(View.VISIBLE);
        viewPager.setVisibility(View.VISIBLE);
    }
}
