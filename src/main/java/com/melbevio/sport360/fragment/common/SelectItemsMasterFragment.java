/*
 * Expandable list from which the user picks a country, league or top group to drive the selection
 * grid. loadData reads FRAGMENT_TYPE, builds the hot group of placeholder countries, then requests
 * countries and, in team mode, leagues. Each successful callback stores its response and posts
 * renderData, which rebuilds the adapter with the hot group first, then leagues, then countries.
 * Child taps become OnSelectItemListener calls chosen by placeholder id or item type. League and
 * country responses are saved to and restored from the instance state Bundle.
 */
package com.melbevio.sport360.fragment.common;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import com.melbevio.sport360.R;
import com.melbevio.sport360.activity.ContainerActivity;
import com.melbevio.sport360.adapter.expandablelistview.MasterAdapter;
import com.melbevio.sport360.fragment.BaseFragment;
import com.melbevio.sport360.model.Country;
import com.melbevio.sport360.model.League;
import com.melbevio.sport360.service.net.HttpClientCallBack;
import com.melbevio.sport360.service.sport.CountryService;
import com.melbevio.sport360.service.sport.LeagueService;
import com.melbevio.sport360.service.sport.response.BaseResponse;
import com.melbevio.sport360.service.sport.response.CountryResponse;
import com.melbevio.sport360.service.sport.response.LeagueResponse;

import java.util.ArrayList;
import java.util.List;

public class SelectItemsMasterFragment extends BaseFragment {

    ExpandableListView masterListView;
    /**
     * Hot group shown first in the list; an anonymous BaseResponse backed by the countries list.
     */
    BaseResponse hotResponse;
    CountryResponse countryResponse;
    LeagueResponse leagueResponse;
    MasterAdapter adapter;
    /**
     * leaguePriority -1 skips the league request; team mode sets it to 2. countryPriority 1 means
     * the country request always runs.
     */
    int leaguePriority = -1;
    int countryPriority = 1;
    /**
     * Backing list of the hot group, built lazily on the first getItem call and, outside team
     * mode, extended with the non-country entries moved out of the country response.
     */
    List<Country> countries;
    int fragmentType;
    /**
     * Filter sent with the countries request; stays 0 in team mode and becomes -1 otherwise.
     */
    int countryFilter = 0;
    /**
     * Receives child clicks; set by the parent SelectItemsFragment as this fragment attaches.
     */
    private OnSelectItemListener onSelectItemListener;

    /**
     * Called from a request's failure callback only when the other response has not arrived, so
     * one successful request keeps the list up.
     */
    private void onError() {
        showErrorView(R.string.retry_again, -1, -1);
    }

    /**
     * Builds the hot group; the countries list is created only when null, so it is filled once and
     * reused by later loads.
     */
    protected void createHotResponse() {
        try {
            this.hotResponse = new BaseResponse() {
                @Override
                public Object getItem(int position) {
                    if (countries == null) {
                        countries = new ArrayList<>();
                        // Placeholder entries of the "hot" group, recognized by their negative ids
                        Country country;
                        // Team mode gives two entries, hot clubs then hot national; otherwise
                        // there is a single top leagues entry. The _en and _ar name fields get the
                        // same string.
                        if (isTeamMode()) {
                            country = new Country();
                            country.country_id = Country.COUNTRY_ID_FAV_CLUB_TEAMS;
                            country.country_name_en = country.country_name_ar = getString(R.string.hot_clubs);
                            country.country_flag = "http://noimage.com";
                            countries.add(country);
                            country = new Country();
                            country.country_id = Country.COUNTRY_ID_FAV_NATIONAL_TEAMS;
                            country.country_name_en = country.country_name_ar = getString(R.string.hot_national);
                            country.country_flag = "http://noimage.com";
                        } else {
                            country = new Country();
                            country.country_id = Country.COUNTRY_ID_FAV_TOP_LEAGUES;
                            country.country_name_en = country.country_name_ar = getString(R.string.top_leagues);
                            country.country_flag = "http://noimage.com";
                        }

                        // Adds the last entry built: hot national in team mode, top leagues
                        // otherwise.
                        countries.add(country);


                    }
                    return countries.get(position);
                }

                @Override
                public String getName(Context context) {
                    return getString(R.string.hot);
                }

                @Override
                public int getSize() {
                    // Relies on getItem having run first, since countries is null until then; the
                    // getItem(0) call below ensures this.
                    return countries.size();
                }
            };
            // Forces the placeholder list to be built now, before the country callback adds to it
            // and before the adapter asks for the size.
            hotResponse.getItem(0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected boolean isTeamMode() {
        return fragmentType == ContainerActivity.FRAGMENT_SELECT_TEAMS;
    }


    @Override
    protected void saveFragmentState(@NonNull Bundle outState) {
        try {
            super.saveFragmentState(outState);
            // Only responses that arrived are stored; the keys must match those read in
            // restoreFragmentState.
            if (outState != null) {
                if (leagueResponse != null) {
                    outState.putParcelable("mLeagueResponse", leagueResponse);
                }
                if (countryResponse != null) {
                    outState.putParcelable("mCountryResponse", countryResponse);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public OnSelectItemListener getOnSelectItemListener() {
        return onSelectItemListener;
    }

    @Override
    protected void restoreFragmentState(@Nullable Bundle savedInstanceState) {
        try {
            super.restoreFragmentState(savedInstanceState);
            if (savedInstanceState != null) {
                // Keys match those written in saveFragmentState; a missing key gives null for that
                // response.
                leagueResponse = savedInstanceState.getParcelable("mLeagueResponse");
                countryResponse = savedInstanceState.getParcelable("mCountryResponse");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void hideViewsForLoading() {
        masterListView.setVisibility(View.GONE);
    }

    @Override
    public void loadData() {
        try {
            showLoadingView();

            // FRAGMENT_TYPE is read on every load. Team mode (1) also requests leagues with
            // priority 2. Otherwise no league request is made, and countries are fetched with
            // filter -1.
            fragmentType = getAppCompatActivity().getIntent().getIntExtra(ContainerActivity.FRAGMENT_TYPE, -1);
            if (isTeamMode()) {
                this.leaguePriority = 2;
            } else {
                this.countryFilter = -1;
            }

            createHotResponse();

            if (countryPriority > 0) {
                CountryService.getInstance().getCountries(countryPriority, countryFilter, new HttpClientCallBack<CountryResponse>() {
                    @Override
                    public void onFailure(Exception e) {
                        // Shows the error only if no league response is held, so in team mode a
                        // league success keeps the list usable.
                        if (leagueResponse == null)
                            SelectItemsMasterFragment.this.onError();
                    }

                    @Override
                    public void onSuccess(CountryResponse response) {
                        try {
                            countryResponse = response;
                            // Outside team mode, entries whose country_type is not
                            // COUNTRY_TYPE_COUNTRY are moved into the hot group after top leagues:
                            // they are appended to countries and then removed from the response,
                            // so each appears once.
                            if (!isTeamMode()) {
                                for (Country country : countryResponse.dataArr) {
                                    if (country.country_type != Country.COUNTRY_TYPE_COUNTRY) {
                                        countries.add(country);
                                    }
                                }
                                // Removing in a separate pass avoids changing dataArr while the
                                // first loop iterates it.
                                for (Country country : countries) {
                                    countryResponse.dataArr.remove(country);
                                }
                            }

                            // Renders only while active; renderData runs on the UI thread because
                            // it replaces the list adapter. Each callback renders on its own, so
                            // in team mode the list is drawn twice, each time showing whichever
                            // responses have arrived.
                            if (isActive()) {
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        renderData();
                                    }
                                });
                            }
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                    }
                });
            }


            if (leaguePriority > 0) {
                LeagueService.getInstance().getLeagues(leaguePriority, -1L, new HttpClientCallBack<LeagueResponse>() {
                    @Override
                    public void onFailure(Exception e) {
                        // Mirrors the country failure: the error shows only if no country response
                        // is held.
                        if (countryResponse == null)
                            SelectItemsMasterFragment.this.onError();
                    }

                    @Override
                    public void onSuccess(LeagueResponse response) {
                        try {

                            leagueResponse = response;

                            if (isActive()) {
                                try {
                                    getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            renderData();
                                        }
                                    });
                                } catch (Exception e1) {
                                    e1.printStackTrace();
                                }

                            }
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                    }
                });
            }


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view tree is inflated once and cached in container; the click listener below is set
        // on every onCreateView.
        if (this.container == null) {
            this.container = (ViewGroup) inflater.inflate(R.layout.fragment_select_items_master, container, false);
            masterListView = (ExpandableListView) this.container.findViewById(R.id.expandablelistview_master);
        }

        masterListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView expandableListView, View view, int groupPosition, int childPosition, long id) {
                try {

                    // adapter is null until the first render, so a tap before then throws and is
                    // caught below.
                    Object item = adapter.getChild(groupPosition, childPosition);
                    if (item != null) {
                        if (getOnSelectItemListener() != null && item instanceof Country) {
                            Country country = (Country) item;
                            // Placeholder entries are told apart by comparing country_id with the
                            // three constants; any other country is a real country selection.
                            if (country.country_id == Country.COUNTRY_ID_FAV_NATIONAL_TEAMS) {
                                getOnSelectItemListener().onTopNationalSelected(country);
                            } else if (country.country_id == Country.COUNTRY_ID_FAV_CLUB_TEAMS) {
                                getOnSelectItemListener().onTopClubsSelected(country);
                            } else if (country.country_id == Country.COUNTRY_ID_FAV_TOP_LEAGUES) {
                                getOnSelectItemListener().onTopLeaguesSelected(country);
                            } else {
                                getOnSelectItemListener().onCountrySelected(country);
                            }
                        } else if (item instanceof League) {
                            League league = (League) item;
                            getOnSelectItemListener().onLeagueSelected(league);
                        }
                        // Marks the tapped row as selected in the adapter after the listener call.
                        adapter.setSelectedRow(groupPosition, childPosition);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Returning false leaves the click unconsumed, so the list's default child click
                // handling still runs.
                return false;
            }
        });
        return this.container;
    }

    @Override
    public void renderData() {
        try {
            super.renderData();
            // A new adapter is built on each render, and groups are added in a fixed order (hot,
            // then leagues, then countries), skipping responses not yet received.
            adapter = new MasterAdapter(getActivity());

            adapter.addResponse(hotResponse);
            if (leagueResponse != null)
                adapter.addResponse(leagueResponse);
            if (countryResponse != null)
                adapter.addResponse(countryResponse);
            masterListView.setAdapter(adapter);
            // Group 0 is always the hot group, so it opens expanded.
            masterListView.expandGroup(0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void retryAgain() {
        // Retry runs the full loadData again.
        loadData();
    }

    public void setOnSelectItemListener(OnSelectItemListener onSelectItemListener) {
        this.onSelectItemListener = onSelectItemListener;
    }

    @Override
    public void showViewsForLoading() {
        masterListView.setVisibility(View.VISIBLE);
    }

    /**
     * Callbacks for a tapped list child: one of the three top placeholders, a league, or a real
     * country.
     */
    public interface OnSelectItemListener {
        void onTopClubsSelected(Country country);

        void onTopNationalSelected(Country country);

        void onTopLeaguesSelected(Country country);

        void onLeagueSelected(League league);

        void onCountrySelected(Country country);
    }
}
