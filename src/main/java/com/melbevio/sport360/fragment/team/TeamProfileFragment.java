/*
 * Shows a team profile as four tabs in a segmented control, each tab hosting a child fragment
 * inside one frame layout. loadData builds the tab titles and calls renderData, which sets up the
 * header and binds the titles and this listener to the control only once. Picking a tab then
 * creates or reuses that tab's child fragment and swaps it into the frame. In full-screen mode the
 * header shows the team's logo, name, country and follow button; otherwise the toolbar and header
 * are hidden.
 */
package com.melbevio.sport360.fragment.team;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.melbevio.sport360.R;
import com.melbevio.sport360.fragment.BaseFragment;
import com.melbevio.sport360.fragment.common.TwitterFragment;
import com.melbevio.sport360.fragment.match.MatchesFragment;
import com.melbevio.sport360.fragment.video.YoutubeFragment;
import com.melbevio.sport360.service.sport.TeamService;
import com.melbevio.sport360.widget.SegmentedControl;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class TeamProfileFragment extends BaseFragment implements SegmentedControl.OnItemClickListener {

    ArrayList<String> tabTitles;
    SegmentedControl tabControl;
    FrameLayout containerLayout;
    /**
     * Id of the frame layout that every child fragment transaction targets.
     */
    int containerId;

    /**
     * currentFragment is the child shown now. The other four are created on first selection and
     * cached, so switching back to a tab reuses its fragment.
     */
    BaseFragment currentFragment, twitterFragment,youtubeFragment, matchesFragment, teamInfoFragment;

    /**
     * Builds the titles only once. Their order is the index that onItemSelected switches on: 0
     * Twitter, 1 fixtures, 2 videos, 3 info.
     */
    protected void initTabTitles() {
        if (tabTitles == null) {
            tabTitles = new ArrayList<>();
            tabTitles.add(getString(R.string.twitter));
            tabTitles.add(getString(R.string.fixtures));
            tabTitles.add(getString(R.string.videos));
            tabTitles.add(getString(R.string.info));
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
        // Reports showing as soon as a view has been inflated, whether or not it is on screen.
        return (container != null);
    }

    @Override
    public void loadData() {
        try {
            Log.d("TEAM","loadData");
            // Setup runs only while the control has no listener or the titles are missing, so
            // calls after the first binding do nothing. A null tabControl throws here and ends in
            // the error view.
            if (tabControl.getOnItemClickListener() == null || tabTitles == null) {
                showLoadingView();
                initTabTitles();
                // Titles must exist before renderData, which otherwise sends control back to
                // loadData.
                renderData();
                Log.d("TEAM","loadData-end");
            }
        } catch (Exception e) {
            e.printStackTrace();
            showErrorView();
        }
    }

    @Override
    public void onAttach(Context context) {
        Log.d("TEAM","onAttach");
        super.onAttach(context);
    }

    @Override
    public void onAttachFragment(Fragment fragment) {
        Log.d("TEAM","onAttachFragment");
        super.onAttachFragment(fragment);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d("TEAM","onCreateView");
        if (this.container == null) {
            // The layout is inflated only on the first call. Later calls return the same view and
            // skip the lookups here.
            container = (ViewGroup) inflater.inflate(R.layout.fragment_team_profile, container, false);
            this.containerLayout = (FrameLayout)container.findViewById(R.id.framelayout_team_container);
            this.containerId = R.id.framelayout_team_container;
            this.container = container;
        }
        // Looked up on each new view, since onDestroyView drops it.
        this.tabControl = (SegmentedControl) this.container.findViewById(R.id.segmentedcontrol_options);
        return this.container;
    }


    @Override
    public void onDestroy() {
        try {
            Log.d("TEAM","onDestroy");
            if (currentFragment != null) {
                getAppCompatActivity().getSupportFragmentManager().beginTransaction().remove(currentFragment).commit();
            }
            // The Twitter, fixtures and video fragments are dropped, so onItemSelected would build
            // new ones; the info fragment stays cached.
            youtubeFragment = null;
            matchesFragment = null;
            twitterFragment = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }


    @Override
    public void onDestroyView() {
        Log.d("TEAM","onDestroyView");
        // The control belonged to the destroyed view. Because onCreateView reuses the kept
        // container, its lookup returns the same control object with its listener still set, so
        // later loadData calls skip setup.
        tabControl = null;
        super.onDestroyView();
    }

    @Override
    public void onItemSelected(String item, int index) {
        try {
            if (currentFragment !=null) {
                // The previous child is removed first, allowing state loss so a tap after state is
                // saved does not throw.
                getChildFragmentManager().beginTransaction().remove(currentFragment).commitAllowingStateLoss();
            }
            // Each index reuses its cached fragment or builds one for mTeam, giving it the
            // linearLayout_top view as its top view. An index above 3 leaves currentFragment
            // unchanged, so the replace below re-adds the fragment just removed.
            switch (index) {
                case 0:
                    if (twitterFragment == null) {
                        twitterFragment = new TwitterFragment().setTeam(mTeam).setTopView(this.container.findViewById(R.id.linearLayout_top));
                    }
                    currentFragment = twitterFragment;
                    break;
                case 1:
                    if (matchesFragment == null) {
                        matchesFragment = new MatchesFragment().setTeam(mTeam).setTopView(this.container.findViewById(R.id.linearLayout_top));
                    }
                    currentFragment = matchesFragment;
                    break;
                case 2:
                    if (youtubeFragment == null) {
                        // The video search combines a fixed prefix with the team name. National
                        // teams get one extra prefix in front; clubs get a club prefix in front
                        // and the country name at the end.
                        String query = "كرة القدم "+mTeam.getName();
                        String customQuery;
                        try {
                            if (mTeam.team_national == 1) {
                                customQuery = "منتخب "+query;
                            } else {
                                customQuery = "نادي "+query + " " + mTeam.country.getName();
                            }
                        } catch (Exception e) {
                            // A club with a null country throws above, so the query falls back to
                            // the club prefix plus the base query.
                            customQuery = "نادي "+query;
                            e.printStackTrace();
                        }
                        youtubeFragment = new YoutubeFragment().setFilter(YoutubeFragment.YOUTUBE_FILTER_CUSTOM_Q).setCustomQ(customQuery).setTopView(this.container.findViewById(R.id.linearLayout_top));
                    }
                    currentFragment = youtubeFragment;
                    break;
                case 3:
                    if (teamInfoFragment == null) {
                        // Only the info fragment receives the full-screen flag, which it uses to
                        // choose its adapter mode.
                        teamInfoFragment = new TeamInfoFragment().setTeam(mTeam).setFullScreen(isFullScreen()).setTopView(this.container.findViewById(R.id.linearLayout_top));
                    }
                    currentFragment = teamInfoFragment;
                    break;
            }
            Log.d("sport360-teams","selected team "+mTeam.getName());
            // commitNowAllowingStateLoss runs the swap synchronously, so the new child is attached
            // before this method returns.
            getChildFragmentManager().beginTransaction()
                   .replace(this.containerId, currentFragment)
                    .commitNowAllowingStateLoss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPause() {
        Log.d("TEAM","onPause");
        super.onPause();
    }

    @Override
    public void onResume() {
        Log.d("TEAM","onResume: "+isShowing());
        super.onResume();
    }

    @Override
    public void retryAgain() {

    }

    @Override
    public void renderData() {
        Log.d("TEAM","renderData");
        try {
            // Full screen shows the toolbar titled with the team string and fills the team header;
            // embedded mode hides both views.
            if (isFullScreen()) {
                setupToolbar(getActivity().getString(R.string.team));
                showTeamInfo();
            }else {
                this.container.findViewById(R.id.toolbar).setVisibility(View.GONE);
                this.container.findViewById(R.id.customview_details).setVisibility(View.GONE);
            }
            // Without titles, loadData builds them and calls back here.
            if (tabTitles == null) {
                loadData();
                return;
            } else {
                Log.d("TEAM","renderData-1");
                // Binding happens once. A control that already has a listener returns here, before
                // super.renderData, so the superclass step runs only on the first binding.
                if (tabControl.getOnItemClickListener() == null) {
                    tabControl.setItems(tabTitles);
                    tabControl.setOnItemClickListener(this);
                } else
                    return;
            }
            Log.d("TEAM","renderData-2");
            super.renderData();
        }catch (Exception e) {
            e.printStackTrace();
            showErrorView();
        }
    }

    @Override
    public void setShowing(boolean showing) {
        Log.d("TEAM","setShowing: "+showing);
        super.setShowing(showing);
    }

    @Override
    public void showViewsForLoading() {
    }

    /**
     * Fills the header from mTeam and wires the follow button.
     */
    private void showTeamInfo() {
        ViewGroup customView;

        customView = (ViewGroup) this.container.findViewById(R.id.customview_details);
        ImageView logoImageView = (ImageView) customView.findViewById(R.id.imageview_team_logo);
        ImageView flagImageView = (ImageView) customView.findViewById(R.id.imageview_team_country_flag);
        TextView nameTextView = (TextView) customView.findViewById(R.id.textview_team_name);
        TextView countryNameTextView = (TextView) customView.findViewById(R.id.textview_team_country_name);
        final Button followButton = (Button) customView.findViewById(R.id.button_follow);

        // The label depends on whether mTeam is in the followed list, so it relies on Team
        // equality.
        followButton.setText(TeamService.getInstance().getFollowedTeams(getContext()).contains(mTeam)? R.string.unfollow: R.string.follow);
        followButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // After followTeam, the label is read again from the stored list instead of being
                // flipped, so it shows whatever state followTeam left.
                TeamService.getInstance().followTeam(getContext(), mTeam);
                followButton.setText(TeamService.getInstance().getFollowedTeams(getContext()).contains(mTeam)? R.string.unfollow: R.string.follow);
            }
        });
        Picasso.with(getContext()).load(mTeam.getIconURL()).placeholder(R.drawable.ic_teams).into(logoImageView);
        nameTextView.setText(mTeam.getName());
        // Country name and flag show only for a club (team_national 0) that has a country; the
        // flag also needs an icon URL. National teams and clubs without a country hide both.
        if (mTeam.country != null && mTeam.team_national == 0) {
            countryNameTextView.setText(mTeam.country.getName());
            if (mTeam.country.getIconURL() != null) {
                Picasso.with(getContext()).load(mTeam.country.getIconURL()).placeholder(R.drawable.ic_source_placeholder).into(flagImageView);
            }
        } else {
            flagImageView.setVisibility(View.GONE);
            countryNameTextView.setVisibility(View.GONE);
        }
    }
}
