/*
 * Hosts one fragment chosen by the FRAGMENT_TYPE int extra and reads its model object (fixture,
 * article, team or player) from the matching parcelable extra. onCreate builds the fragment, keeps
 * it in mFragmentBase and puts it into framelayout_content. The options menu is then inflated from
 * that fragment's menu resource, and menu actions act on it. A missing FRAGMENT_TYPE reads as 0,
 * which is FRAGMENT_MATCH_DETAILS. Any exception during setup is printed and swallowed, so the
 * activity stays open with whatever was already added.
 */
package com.melbevio.sport360.activity;

import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.transition.Explode;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import com.melbevio.sport360.R;
import com.melbevio.sport360.fragment.BaseFragment;
import com.melbevio.sport360.fragment.common.SelectItemsFragment;
import com.melbevio.sport360.fragment.match.MatchDetailsFragment;
import com.melbevio.sport360.fragment.news.ArticleFragment;
import com.melbevio.sport360.fragment.news.SourcesFragment;
import com.melbevio.sport360.fragment.player.PlayerProfileFragment;
import com.melbevio.sport360.fragment.settings.PushPreferenceFragment;
import com.melbevio.sport360.fragment.team.TeamProfileFragment;
import com.melbevio.sport360.model.Fixture;
import com.melbevio.sport360.model.Player;
import com.melbevio.sport360.model.Team;
import com.melbevio.sport360.model.news.Article;
import com.melbevio.sport360.util.IntentUtil;

public class ContainerActivity extends AppCompatActivity {

    /**
     * Values for the FRAGMENT_TYPE extra; each one selects one case in the switch in onCreate.
     */
    public static final int FRAGMENT_MATCH_DETAILS = 0;
    public static final int FRAGMENT_SELECT_TEAMS = 1;
    public static final int FRAGMENT_SELECT_LEAGUES = 2;
    public static final int FRAGMENT_PREF_PUSH = 3;
    public static final int FRAGMENT_ARTICLE = 4;
    public static final int FRAGMENT_SOURCES = 5;
    public static final int FRAGMENT_TEAM_INFO = 6;
    public static final int FRAGMENT_PLAYER_PROFILE = 7;

    /**
     * Intent extra keys; the model keys hold parcelables that are read with getParcelableExtra.
     */
    public static final String FRAGMENT_TYPE = "FRAGMENT_TYPE";
    public static final String FIXTURE = "FIXTURE";
    public static final String ARTICLE = "ARTICLE";
    public static final String TEAM = "TEAM";
    public static final String PLAYER = "PLAYER";

    /**
     * Fragment shown in the content frame; the menu methods act on it, and it stays null for the
     * push-preference screen.
     */
    private BaseFragment mFragmentBase;
    private Fixture mFixture;
    private Article mArticle;
    private Team mTeam;
    private Player mPlayer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // The Explode exit transition only exists from API 21, hence the version check.
                getWindow().setExitTransition(new Explode());
            }
            setContentView(R.layout.activity_container_coordinator);


            BaseFragment fragment = null;

            // Example: an intent with FRAGMENT_TYPE 4 and an ARTICLE extra takes the article case,
            // while an intent with no FRAGMENT_TYPE is read as 0 and opens match details.
            switch (getIntent().getIntExtra(FRAGMENT_TYPE, 0)) {
                // The push preference fragment is committed here and the method returns, so
                // mFragmentBase stays null, the shared replace at the end is skipped and
                // onCreateOptionsMenu inflates nothing.
                case FRAGMENT_PREF_PUSH: {
                    PushPreferenceFragment pushPreferenceFragment = new PushPreferenceFragment();
                    getSupportFragmentManager().beginTransaction().replace(R.id.framelayout_content, pushPreferenceFragment).commit();
                }
                return;
                case FRAGMENT_ARTICLE: {
                    // On recreation the fragment manager has already restored the previous
                    // fragment, so a single existing fragment is removed before a new one is built
                    // from the intent extras.
                    if (getSupportFragmentManager().getFragments().size() == 1) {
                        fragment = ((ArticleFragment) getSupportFragmentManager().getFragments().get(0));
                        getSupportFragmentManager().beginTransaction().remove(fragment).commit();
                    }

                    ArticleFragment articleFragment = new ArticleFragment();
                    mFragmentBase = articleFragment;
                    // The article comes from the intent each time, so a recreated screen is
                    // rebuilt from the original extras.
                    mArticle = getIntent().getParcelableExtra(ARTICLE);
                    articleFragment.setArticle(mArticle);
                }
                break;
                case FRAGMENT_SOURCES: {
                    if (getSupportFragmentManager().getFragments().size() == 1) {
                        mFragmentBase = ((BaseFragment) getSupportFragmentManager().getFragments().get(0));
                        getSupportFragmentManager().beginTransaction().remove(mFragmentBase).commit();
                    }
                    mFragmentBase = new SourcesFragment();
                }
                break;
                case FRAGMENT_MATCH_DETAILS: {
                    if (getSupportFragmentManager().getFragments().size() == 1) {
                        fragment = ((MatchDetailsFragment) getSupportFragmentManager().getFragments().get(0));
                        getSupportFragmentManager().beginTransaction().remove(fragment).commit();
                    }
                    MatchDetailsFragment matchDetailsFragment = new MatchDetailsFragment();
                    mFragmentBase = matchDetailsFragment;
                    mFixture = getIntent().getParcelableExtra(FIXTURE);
                    matchDetailsFragment.setFixture(mFixture);
                }
                break;
                // The team and league selection cases build the same SelectItemsFragment, with no
                // arguments passed from this activity.
                case FRAGMENT_SELECT_TEAMS: {
                    if (getSupportFragmentManager().getFragments().size() == 1) {
                        fragment = ((SelectItemsFragment) getSupportFragmentManager().getFragments().get(0));
                        getSupportFragmentManager().beginTransaction().remove(fragment).commit();
                    }
                    mFragmentBase = new SelectItemsFragment();
                }
                break;
                case FRAGMENT_SELECT_LEAGUES: {
                    if (getSupportFragmentManager().getFragments().size() == 1) {
                        fragment = ((SelectItemsFragment) getSupportFragmentManager().getFragments().get(0));
                        getSupportFragmentManager().beginTransaction().remove(fragment).commit();
                    }
                    mFragmentBase = new SelectItemsFragment();
                }
                break;
                case FRAGMENT_TEAM_INFO: {
                    if (getSupportFragmentManager().getFragments().size() == 1) {
                        mFragmentBase = ((BaseFragment) getSupportFragmentManager().getFragments().get(0));
                        getSupportFragmentManager().beginTransaction().remove(mFragmentBase).commit();
                    }
                    mTeam = getIntent().getParcelableExtra(TEAM);
                    // setTeam and setFullScreen are chained and return the fragment, so the result
                    // is stored directly as the hosted fragment.
                    mFragmentBase = new TeamProfileFragment().setTeam(mTeam).setFullScreen(true);
                }
                break;
                case FRAGMENT_PLAYER_PROFILE: {
                    if (getSupportFragmentManager().getFragments().size() == 1) {
                        mFragmentBase = ((BaseFragment) getSupportFragmentManager().getFragments().get(0));
                        getSupportFragmentManager().beginTransaction().remove(mFragmentBase).commit();
                    }
                    mPlayer = getIntent().getParcelableExtra(PLAYER);
                    mFragmentBase = new PlayerProfileFragment().setPlayer(mPlayer);
                }
                break;
            }
            // Commit shared by every case that breaks out of the switch; it replaces whatever
            // framelayout_content holds.
            getSupportFragmentManager().beginTransaction().replace(R.id.framelayout_content, mFragmentBase).commit();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        try {
            MenuInflater menuInflater = getMenuInflater();
            if (mFragmentBase != null) {
                // The menu layout comes from the hosted fragment, so each fragment type decides
                // which actions appear.
                menuInflater.inflate(mFragmentBase.getMenuResourceId(), menu);
                final MenuItem commentsMenuItem = menu.findItem(R.id.action_comments);
                if (commentsMenuItem != null) {
                    // An item with an action view does not pass its click to onOptionsItemSelected
                    // by itself, so the view's listener forwards it there.
                    commentsMenuItem.getActionView().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            onOptionsItemSelected(commentsMenuItem);
                        }
                    });
                }
                // Both this branch and the fallback return true, so the menu is shown even when no
                // fragment was set and nothing was inflated.
                return true;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        try {
            int id = item.getItemId();

            if (id == R.id.action_comments) {
                // The comments action needs a fixture on the hosted fragment; without one,
                // returning false lets the menu event go on to other handlers.
                if (mFragmentBase.mFixture != null) {
                    // The activity's own fixture supplies the match id, which is turned into a
                    // string and appended as the id query parameter of the page opened in the
                    // browser.
                    String matchId = mFixture.match_id + "";
                    IntentUtil.openBrowser(this, "http://api.matchfeed.example/pages/match.html?id=" + matchId);
                    return true;
                } else {
                    return false;
                }
            } else if (id == R.id.action_refresh) {
                if (mFragmentBase != null) {
                    // Refresh asks the hosted fragment to load again and then hides the refresh
                    // item.
                    mFragmentBase.retryAgain();
                }
                item.setVisible(false);
                return true;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // Unhandled item ids and caught exceptions both end here with false.
        return false;
    }
}
