/*
 * Main screen with a drawer, a bottom navigation bar and a toolbar. Their items all go through
 * selectTab, which puts one of five tab fragments into content_frame, sets the title and rebuilds
 * the options menu from that fragment. Each tab fragment is created the first time it is selected
 * and reused after that. The chosen tab id is kept in mTabIndex, saved with the instance state and
 * selected again in onCreate. onResume shows an interstitial ad and, when the intent carries a
 * "matchid" extra, fetches that fixture once and opens its detail screen.
 */
package com.melbevio.sport360.activity;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomNavigationView;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.Toast;

import com.google.android.gms.ads.MobileAds;
import com.melbevio.sport360.R;
import com.melbevio.sport360.fragment.BaseFragment;
import com.melbevio.sport360.fragment.league.LeaguesFragment;
import com.melbevio.sport360.fragment.match.MatchesPagerFragment;
import com.melbevio.sport360.fragment.news.NewsfeedPagerFragment;
import com.melbevio.sport360.fragment.team.TeamsFragment;
import com.melbevio.sport360.fragment.video.VideosPagerFragment;
import com.melbevio.sport360.model.Fixture;
import com.melbevio.sport360.service.net.HttpClientCallBack;
import com.melbevio.sport360.service.sport.FixtureService;
import com.melbevio.sport360.service.sport.response.FixturesResponse;
import com.melbevio.sport360.util.AdUtil;
import com.melbevio.sport360.util.DisplayUtil;
import com.melbevio.sport360.util.IntentUtil;
import com.twitter.sdk.android.core.Twitter;

import java.util.Calendar;

public class HomeActivity extends AppCompatActivity implements BottomNavigationView.OnNavigationItemSelectedListener, NavigationView.OnNavigationItemSelectedListener {

    /**
     * Fragment currently in content_frame; building the menu and handling its options both go to
     * it.
     */
    private BaseFragment mCurrentFragment;
    /**
     * Each tab's fragment is created on first selection and kept, so going back to a tab reuses
     * the same instance.
     */
    private LeaguesFragment mLeaguesFragment;
    private TeamsFragment mTeamFragment;
    private NewsfeedPagerFragment mNewsfeedPagerFragment;
    private VideosPagerFragment mVideosPagerFragment;
    private MatchesPagerFragment mMatchesPagerFragment;
    /**
     * Menu item id of the shown tab, not a position; news is the starting tab.
     */
    private int mTabIndex = R.id.action_news;
    private DrawerLayout mDrawerLayout;
    private NavigationView mNavigationView;
    private BottomNavigationView mBottomNavigationView;

    private void handlePushMessage() throws Exception {
        // With no intent or no extras the method does nothing.
        if (getIntent() == null || getIntent().getExtras() == null) return;
        final String matchId = getIntent().getStringExtra("matchid");
        // The fetch runs asynchronously, so the method goes on and removes the extra right after
        // starting the request.
        if (matchId != null) {
            getIntent().getStringExtra("event");
            try {
                // A non-numeric matchId makes parseLong throw. That is caught below, and the extra
                // is still removed.
                FixtureService.getInstance().getFixture(Long.parseLong(matchId), new HttpClientCallBack<FixturesResponse>() {
                    @Override
                    public void onSuccess(final FixturesResponse response) {
                        try {
                            // The result is handled through runOnUiThread, so opening the screen
                            // or showing a toast happens on the main thread whatever thread the
                            // callback runs on.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        // Only the first fixture in the response is opened; an
                                        // empty response shows the no-data message instead.
                                        if (response.getSize() > 0) {
                                            IntentUtil.openMatchDetails(HomeActivity.this, (Fixture) response.getItem(0));
                                        } else {
                                            Toast.makeText(getApplicationContext(), R.string.no_data, Toast.LENGTH_LONG).show();
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        Toast.makeText(getApplicationContext(), R.string.failed_to_load_data, Toast.LENGTH_LONG).show();
                                    }
                                }
                            });
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }

                    // A failed fetch shows nothing to the user.
                    @Override
                    public void onFailure(Exception e) {

                    }
                });
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            // Removing the extra stops later resumes with the same intent from fetching the match
            // again.
            getIntent().removeExtra("matchid");
        }
    }

    protected boolean selectTab(int itemId) throws Exception {
        long currentTime = Calendar.getInstance().getTimeInMillis();
        // Ignore tab switches that come within 500 ms of the previous one
        if (currentTime < lastTabSwitchTime) return false;
        // Example: a switch accepted at 10000 ms sets this to 10500, so a tap at 10300 returns
        // false and a tap at 10500 passes.
        lastTabSwitchTime = currentTime + 500;

        // The drawer is closed first, so a choice made in the drawer hides it even for items that
        // open another screen.
        mDrawerLayout.closeDrawers();
        try {
            // Drawer-only ids are not in the bottom menu, so findItem returns null there and no
            // bottom item is checked.
            if (mBottomNavigationView.getMenu().findItem(itemId) != null) {
                mBottomNavigationView.getMenu().findItem(itemId).setChecked(true);
            }
        } catch (Exception ex) {
        }
        switch (itemId) {
            case R.id.action_videos:
                if (mVideosPagerFragment == null) {
                    mVideosPagerFragment = new VideosPagerFragment();
                }
                mCurrentFragment = mVideosPagerFragment;
                getSupportActionBar().setTitle(R.string.videos);
                break;
            case R.id.action_fixtures:
                if (mMatchesPagerFragment == null) {
                    mMatchesPagerFragment = new MatchesPagerFragment();
                }
                mCurrentFragment = mMatchesPagerFragment;
                getSupportActionBar().setTitle(R.string.fixtures);
                break;
            case R.id.action_leagues:
                if (mLeaguesFragment == null) {
                    mLeaguesFragment = new LeaguesFragment();
                }
                mCurrentFragment = mLeaguesFragment;
                getSupportActionBar().setTitle(R.string.leagues);
                break;
            case R.id.action_teams:
                if (mTeamFragment == null) {
                    mTeamFragment = new TeamsFragment();
                }
                mCurrentFragment = mTeamFragment;
                getSupportActionBar().setTitle(R.string.teams);
                break;
            case R.id.action_news:
                if (mNewsfeedPagerFragment == null) {
                    mNewsfeedPagerFragment = new NewsfeedPagerFragment();
                }
                mCurrentFragment = mNewsfeedPagerFragment;
                getSupportActionBar().setTitle(R.string.news);
                break;
            // These two drawer items open another screen and return before mTabIndex, the fragment
            // or the menu can change.
            case R.id.action_teams_notification:
                IntentUtil.openPrefPush(HomeActivity.this);
                return true;
            case R.id.action_about_us:
                IntentUtil.openBrowser(HomeActivity.this, "https://www.studio.example/");
                return true;
            // An id with no case keeps the current fragment but is still stored in mTabIndex, and
            // the replace runs again.
            default:
                break;
        }
        // Only a tab that is shown is restored after the activity is recreated.
        mTabIndex = itemId;
        // The commit runs asynchronously; invalidateOptionsMenu makes onCreateOptionsMenu inflate
        // the menu of the new fragment.
        getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, mCurrentFragment).commit();
        invalidateOptionsMenu();
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            MobileAds.initialize(this, "ca-app-pub-XXXXXXXXXXXXXXXX~XXXXXXXXXX");
            DisplayUtil.setLanguage(this, "ar");
            setContentView(R.layout.activity_home);
            Twitter.initialize(getApplicationContext());

            // Views are looked up after setContentView, and selectTab needs these fields to be
            // set.
            mDrawerLayout = findViewById(R.id.drawer_layout);
            mNavigationView = findViewById(R.id.nav_view);
            mBottomNavigationView = findViewById(R.id.bottom_nav_view);

            Toolbar toolbar = findViewById(R.id.toolbar_home);

            // The toolbar becomes the action bar, so the titles set by selectTab and the home
            // button set up below apply to it.
            if (toolbar != null) {
                try {
                    setSupportActionBar(toolbar);
                    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            ActionBar actionBar = getSupportActionBar();
            actionBar.setDisplayHomeAsUpEnabled(true);
            // The up arrow becomes a menu icon; tapping it arrives as android.R.id.home and opens
            // the drawer.
            actionBar.setHomeAsUpIndicator(R.drawable.ic_menu);

            mNavigationView.setNavigationItemSelectedListener(this);
            mBottomNavigationView.setOnNavigationItemSelectedListener(this);

            // A recreated activity reads the saved tab id; with no saved state the news default in
            // the field stays.
            if (savedInstanceState != null) {
                mTabIndex = savedInstanceState.getInt("mTabIndex");
            }
            // Called after the views and listeners are in place, because selectTab uses the
            // drawer, the bottom bar and the action bar.
            selectTab(mTabIndex);

            AdUtil.loadInterstitial(this);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        try {
            MenuInflater menuInflater = getMenuInflater();
            if (mCurrentFragment != null) {
                menuInflater.inflate(mCurrentFragment.getMenuResourceId(), menu);
                return true;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // Until a fragment exists this returns false, so no menu is shown.
        return false;
    }

    /**
     * Earliest time in milliseconds at which selectTab accepts the next switch; the starting 0
     * lets the first call through.
     */
    long lastTabSwitchTime = 0;

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        try {
            // A false result, from the debounce or from an exception, leaves the tapped navigation
            // item unselected.
            return selectTab(item.getItemId());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        try {
            switch (item.getItemId()) {
                case android.R.id.home:
                    mDrawerLayout.openDrawer(GravityCompat.START);
                    return true;
            }
            // Other items go to the current fragment first and then to the default handling.
            if (mCurrentFragment.onOptionsItemSelected(item)) {
                return true;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // This runs after onCreate has already selected a tab, so the value read here matters only
        // for the next save of the state.
        if (savedInstanceState != null) {
            mTabIndex = savedInstanceState.getInt("mTabIndex");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // An interstitial is offered on each resume, before any pending match from a push is
        // handled.
        AdUtil.showInterstitial(this);
        try {
            handlePushMessage();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (outState != null) {
            // Saved under the same key that onCreate and onRestoreInstanceState read.
            outState.putInt("mTabIndex", mTabIndex);
        }
    }
}
