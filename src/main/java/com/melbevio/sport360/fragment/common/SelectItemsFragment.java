/*
 * Container screen for following teams or leagues that pairs a SelectItemsMasterFragment list with
 * a SelectItemsDetailsFragment grid as child fragments. As each child attaches, onAttachFragment
 * keeps a reference to it and registers this fragment as the master's selection listener. Each
 * selection is then turned into a request() call on the details fragment. The activity's
 * FRAGMENT_TYPE extra decides the toolbar title and the priority sent for country and league
 * selections.
 */
package com.melbevio.sport360.fragment.common;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.melbevio.sport360.R;
import com.melbevio.sport360.activity.ContainerActivity;
import com.melbevio.sport360.fragment.BaseFragment;
import com.melbevio.sport360.model.Country;
import com.melbevio.sport360.model.League;

public class SelectItemsFragment extends BaseFragment implements SelectItemsMasterFragment.OnSelectItemListener {
    SelectItemsMasterFragment masterFragment;
    SelectItemsDetailsFragment detailsFragment;

    /**
     * True only when FRAGMENT_TYPE equals FRAGMENT_SELECT_TEAMS; a missing extra reads as -1 and
     * counts as leagues.
     */
    protected boolean isFollowingTeams() {
        return this.getAppCompatActivity().getIntent().getIntExtra(ContainerActivity.FRAGMENT_TYPE, -1)
                == ContainerActivity.FRAGMENT_SELECT_TEAMS;
    }

    @Override
    public void hideViewsForLoading() {

    }

    @Override
    public void loadData() {


    }

    /**
     * Called as each child fragment attaches; selections can only reach the details grid after
     * detailsFragment has been set here.
     */
    @Override
    public void onAttachFragment(Fragment fragment) {
        try {
            super.onAttachFragment(fragment);
            if (fragment instanceof SelectItemsMasterFragment) {
                masterFragment = (SelectItemsMasterFragment) fragment;
                masterFragment.setOnSelectItemListener(this);
            } else if (fragment instanceof SelectItemsDetailsFragment) {
                detailsFragment = (SelectItemsDetailsFragment) fragment;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onCountrySelected(Country country) {
        // The request priority is -1 when following teams and 1 when following leagues.
        int priority = isFollowingTeams() ? -1 : 1;
        // Example: country 12 while following teams sends request(-1, -1, -1, 12), clearing
        // selectionType and leagueId.
        detailsFragment.request(-1, -1, priority, (int) country.country_id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The toolbar is set up only when the layout is first inflated; a FRAGMENT_TYPE matching
        // neither constant leaves it without a title.
        if (this.container == null) {
            this.container = (ViewGroup) inflater.inflate(R.layout.fragment_select_items, container, false);
            int type = getAppCompatActivity().getIntent().getIntExtra(ContainerActivity.FRAGMENT_TYPE, -1);
            if (type == ContainerActivity.FRAGMENT_SELECT_TEAMS) {
                setupToolbar(getString(R.string.follow_teams));
            } else if (type == ContainerActivity.FRAGMENT_SELECT_LEAGUES) {
                setupToolbar(getString(R.string.follow_leagues));
            }
        }

        return this.container;
    }

    @Override
    public void onLeagueSelected(League league) {
        int priority = isFollowingTeams() ? -1 : 1;
        // The league id goes in the leagueId slot, and countryId is cleared to -1.
        detailsFragment.request(-1, (int) league.league_id, priority, -1);
    }

    @Override
    public void onPause() {
        super.onPause();

    }

    @Override
    public void onTopClubsSelected(Country country) {
        // Top clubs and top national differ only in selectionType (0 and 1), and both use priority
        // 3. Top leagues uses priority 4.
        detailsFragment.request(0, -1, 3, -1);
    }

    @Override
    public void onTopLeaguesSelected(Country country) {
        // The country argument is ignored by all three top handlers; only fixed values are sent.
        detailsFragment.request(-1, -1, 4, -1);
    }

    @Override
    public void onTopNationalSelected(Country country) {
        detailsFragment.request(1, -1, 3, -1);
    }

    @Override
    public void retryAgain() {

    }

    @Override
    public void showViewsForLoading() {

    }
}
