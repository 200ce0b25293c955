/*
 * Robolectric tests of the Leagues tab against the stub server, with native graphics so that
 * bitmap pixels can be read. Before each test, reflection adds the GATE interceptor to
 * HttpClient's shared OkHttp client, creating one if the field is null. GATE counts calls and
 * answers per API and can park one API's requests until held is cleared; held is cleared after
 * every test. openLeagues first unfollows every league, then follows the given ids through
 * LeagueService and switches to the tab; openCup then opens the cup's profile on a segment. Each
 * test checks what the screen shows for tabs, standings, scorers, fixtures, pull-to-refresh and
 * either order of the two answers.
 */
package com.melbevio.sport360.fragment.league;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.support.design.widget.BottomNavigationView;
import android.support.design.widget.TabLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.melbevio.sport360.R;
import com.melbevio.sport360.activity.ContainerActivity;
import com.melbevio.sport360.adapter.recyclerview.StandingsAdapter;
import com.melbevio.sport360.fragment.BaseFragment;
import com.melbevio.sport360.helper.StandingHelper;
import com.melbevio.sport360.model.Fixture;
import com.melbevio.sport360.model.League;
import com.melbevio.sport360.model.Standing;
import com.melbevio.sport360.model.StandingTeam;
import com.melbevio.sport360.service.net.HttpClient;
import com.melbevio.sport360.service.sport.LeagueService;
import com.melbevio.sport360.service.sport.response.LeagueResponse;
import com.squareup.okhttp.Interceptor;
import com.squareup.okhttp.OkHttpClient;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.LockSupport;

import host.Launch;

/**
 * The Leagues tab against the stub server: followed leagues, standings, top scorers and fixtures.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LeaguesTest {

    /**
     * League ids the tests pick out of the getLeagues answer.
     */
    private static final long CUP = 40, LEAGUE = 11;
    /** Sport API calls made and answered by the app's client; one API's answer can be held back. */
    private static final Map<String, Integer> calls = new ConcurrentHashMap<>(), answered = new ConcurrentHashMap<>();
    /**
     * Volatile, because the test thread writes it while OkHttp's threads read it inside GATE.
     */
    private static volatile String held;
    /**
     * Kept in one static field, so the contains check can recognise it on a client that outlives
     * each test.
     */
    private static final Interceptor GATE = chain -> {
        // The API name is the path without "/api/"; for example "/api/get_standings" is counted as
        // "get_standings".
        String api = chain.request().httpUrl().encodedPath().replace("/api/", "");
        // Counted before any holding, so a parked request already shows in calls.
        calls.merge(api, 1, Integer::sum);
        // Parks in 10 ms steps for as long as this API is the held one.
        while (api.equals(held))
            LockSupport.parkNanos(10_000_000L);
        try {
            return chain.proceed(chain.request());
        } finally {
            // Counted in finally, so an answer that fails to arrive is still counted once proceed
            // returns or throws.
            answered.merge(api, 1, Integer::sum);
        }
    };

    private AppCompatActivity home;

    @BeforeClass
    public static void useStubServer() throws Exception {
        Launch.useStubServer();
    }

    @Before
    public void watchCalls() throws Exception {
        // The field is private, so reflection is needed to reach it.
        Field field = HttpClient.class.getDeclaredField("sharedClient");
        field.setAccessible(true);
        // If no client exists yet, one is installed here for the interceptor to join.
        if (field.get(null) == null)
            field.set(null, new OkHttpClient());
        List<Interceptor> interceptors = ((OkHttpClient) field.get(null)).interceptors();
        // The client persists across tests, so GATE is added only once.
        if (!interceptors.contains(GATE))
            interceptors.add(GATE);
    }

    @After
    public void releaseHeld() {
        // Releases any parked request, so none stays blocked into the next test.
        held = null;
    }

    /** Starts the app with exactly these leagues followed, through the app's follow path, on the Leagues tab. */
    private LeaguesFragment openLeagues(long... ids) throws Exception {
        home = (AppCompatActivity) Launch.start(new Intent());
        LeagueService service = LeagueService.getInstance();
        // Calls followLeague on each followed league, which this loop relies on to unfollow it.
        // Iterating over a copy keeps the loop off the list being changed.
        for (League league : new ArrayList<>(service.getFollowedLeagues(home)))
            service.followLeague(home, league);
        // Fetches all leagues through the service, so that follows go through the app's own
        // objects.
        LeagueResponse response = Launch.await(cb -> service.getLeagues(0, -1, cb));
        for (long id : ids)
            for (League league : response.dataArr)
                if (league.league_id == id)
                    service.followLeague(home, league);
        // Tab switches within 500 ms of the first one are ignored.
        Launch.idle(600);
        ((BottomNavigationView) home.findViewById(R.id.bottom_nav_view)).setSelectedItemId(R.id.action_leagues);
        Launch.idle(1500);
        // The Leagues tab's fragment is read from the home content frame.
        return (LeaguesFragment) home.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    /** Opens the cup's profile on the given segment (1 fixtures, 2 standings, 3 top scorers). */
    private BaseFragment openCup(int segment) throws Exception {
        LeaguesFragment leagues = openLeagues(CUP);
        // Only the cup is followed, so the current pager page is its profile.
        LeagueProfileFragment profile = (LeagueProfileFragment) leagues.pagerAdapter.getItem(leagues.viewPager.getCurrentItem());
        ((ViewGroup) profile.getView().findViewById(R.id.segmentedcontrol_options)).getChildAt(segment).performClick();
        Launch.idle(2500);
        return profile.currentFragment;
    }

    /**
     * Linear scan from the given index; returns -1 when no item of that type follows.
     */
    private static int indexOf(StandingsAdapter adapter, Class<?> type, int from) {
        for (int i = from; i < adapter.getItemCount(); i++)
            if (type.isInstance(adapter.getItem(i)))
                return i;
        return -1;
    }

    /** The row shown at that position, scrolled into view. */
    private static View row(RecyclerView recycler, int position) throws Exception {
        // RecyclerView binds only rows near the viewport, so the row is scrolled in first to make
        // its holder exist.
        recycler.scrollToPosition(position);
        Launch.idle(200);
        return recycler.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void noFollowedLeagueShowsFollowPrompt() throws Exception {
        // With nothing followed, the error view shows the follow prompt.
        LeaguesFragment leagues = openLeagues();
        View error = leagues.getView().findViewById(R.id.customview_error_with_retry);
        assertEquals(View.VISIBLE, error.getVisibility());
        assertEquals(home.getString(R.string.follow_leagues_message), text(error, R.id.textview_error_message));
        // Its button opens ContainerActivity instead of retrying a load.
        error.findViewById(R.id.button_error_retry).performClick();
        assertEquals(ContainerActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void followedLeaguesHaveTabsWithLogoAndName() throws Exception {
        LeaguesFragment leagues = openLeagues(LEAGUE, CUP);
        // Extra time for the two logos to load.
        Launch.idle(1000);
        TabLayout tabs = leagues.getView().findViewById(R.id.tablayout_teams);
        assertEquals(2, tabs.getTabCount());
        int[] logoColours = new int[2];
        for (int i = 0; i < 2; i++) {
            View tab = tabs.getTabAt(i).getCustomView();
            assertEquals(leagues.leagues.get(i).getName(), text(tab, R.id.textview_name));
            BitmapDrawable logo = (BitmapDrawable) ((ImageView) tab.findViewById(R.id.imageview_logo)).getDrawable();
            // Samples each logo's centre pixel to show the tabs hold different images.
            logoColours[i] = logo.getBitmap().getPixel(logo.getBitmap().getWidth() / 2, logo.getBitmap().getHeight() / 2);
        }
        // CUP ends up first, although openLeagues was given LEAGUE first.
        assertEquals(CUP, leagues.leagues.get(0).league_id);
        assertNotEquals(logoColours[0], logoColours[1]);
    }

    @Test
    public void standingsShowGroupTablesAndKnockoutPairs() throws Exception {
        RecyclerView recycler = openCup(2).getView().findViewById(R.id.recyclerview_standings);
        StandingsAdapter adapter = (StandingsAdapter) recycler.getAdapter();

        // Two-legged semi-final: 303 won 2-0 at home and 1-0 away, 3-0 on aggregate.
        int pair = indexOf(adapter, StandingHelper.FixturesResult.class, 0);
        // Steps from one knockout pair header to the next until it finds the pair whose home team
        // is 303.
        while (((StandingHelper.FixturesResult) adapter.getItem(pair)).home_team_id != 303)
            pair = indexOf(adapter, StandingHelper.FixturesResult.class, pair + 1);
        View header = row(recycler, pair);
        assertEquals("3", text(header, R.id.textview_home_result));
        assertEquals("0", text(header, R.id.textview_away_result));
        // The two legs follow directly under the pair's aggregate header.
        assertTrue(adapter.getItem(pair + 1) instanceof Fixture && adapter.getItem(pair + 2) instanceof Fixture);

        // The first two Standing items are the group headers.
        int groupA = indexOf(adapter, Standing.class, 0), groupB = indexOf(adapter, Standing.class, groupA + 1);
        assertEquals("المجموعة أ", text(row(recycler, groupA), R.id.textview_name));
        assertEquals("المجموعة ب", text(row(recycler, groupB), R.id.textview_name));
        // Group A leader 101: beat 201 3-0 and 204 3-1, drew 3-3 with 301.
        View leader = row(recycler, groupA + 1);
        // The row right after the group A header is its leader.
        assertEquals(101, ((StandingTeam) adapter.getItem(groupA + 1)).team_id);
        assertEquals("3", text(leader, R.id.textview_plays));
        assertEquals("2", text(leader, R.id.textview_wins));
        assertEquals("1", text(leader, R.id.textview_draws));
        assertEquals("0", text(leader, R.id.textview_losses));
        // Goals read for/against: 3+3+3 = 9 scored and 0+1+3 = 4 conceded.
        assertEquals("9/4", text(leader, R.id.textview_goals));
        // Two wins at 3 points plus one draw at 1 point gives 7.
        assertEquals("7", text(leader, R.id.textview_points));
        assertEquals(home.getResources().getColor(R.color.colorResultFirst),
                ((ColorDrawable) leader.findViewById(R.id.textview_color).getBackground()).getColor());
    }

    @Test
    public void anAdRowFollowsAStandingHeaderThatReachesTheAdPosition() throws Exception {
        RecyclerView recycler = openCup(2).getView().findViewById(R.id.recyclerview_standings);
        StandingsAdapter shown = (StandingsAdapter) recycler.getAdapter();
        List<Standing> standings = new ArrayList<>();
        // Gathers every Standing header from the adapter that was built for the screen.
        for (int i = indexOf(shown, Standing.class, 0); i >= 0; i = indexOf(shown, Standing.class, i + 1))
            standings.add((Standing) shown.getItem(i));
        // Two stage rows put the first header at index 2, so the ad row is due right after it.
        List<Object> stages = new ArrayList<>(Arrays.asList(shown.getItem(indexOf(shown, StandingHelper.Stage.class, 0)),
                shown.getItem(indexOf(shown, StandingHelper.Stage.class, 0))));
        // A new adapter over the same standings, given two stage rows; the existing comment states
        // how this places the header.
        StandingsAdapter adapter = new StandingsAdapter(home, standings, stages, recycler, null);
        assertTrue(adapter.getItem(2) instanceof Standing);
        // The item at AD_START_POSITION must be the string "2".
        assertEquals("2", adapter.getItem(StandingsAdapter.AD_START_POSITION));
    }

    @Test
    public void tappingTeamShowsItsResultBadge() throws Exception {
        RecyclerView recycler = openCup(2).getView().findViewById(R.id.recyclerview_standings);
        StandingsAdapter adapter = (StandingsAdapter) recycler.getAdapter();
        // The first team row in the standings.
        View leader = row(recycler, indexOf(adapter, StandingTeam.class, 0));
        TextView badge = leader.findViewById(R.id.textview_result);
        // The badge stays hidden until the row is tapped.
        assertEquals(View.GONE, badge.getVisibility());
        leader.performClick();
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertEquals("Promotion - Semi-finals", badge.getText().toString());
    }

    @Test
    public void topScorersShowThreeGroups() throws Exception {
        ExpandableListAdapter adapter = ((ExpandableListView) openCup(3).getView()
                .findViewById(R.id.expandablelistview_top_scorers)).getExpandableListAdapter();
        int[] titles = {R.string.top_scorers_goals, R.string.top_scorers_assists, R.string.top_scorers_cards};
        assertEquals(3, adapter.getGroupCount());
        for (int i = 0; i < 3; i++) {
            // Each group view is built without a convertView or parent, and its title is checked.
            assertEquals(home.getString(titles[i]), text(adapter.getGroupView(i, false, null, null), R.id.textview_name));
            assertTrue(adapter.getChildrenCount(i) > 0);
        }
    }

    @Test
    public void fixturesListTheLeaguesMatches() throws Exception {
        ListAdapter adapter = ((ListView) openCup(1).getView().findViewById(R.id.listview_matches)).getAdapter();
        int matches = 0;
        for (int i = 0; i < adapter.getCount(); i++) {
            Fixture fixture = (Fixture) adapter.getItem(i);
            // Null items are not matches; every non-null one must belong to the cup.
            if (fixture != null) {
                assertEquals(CUP, fixture.league_id);
                matches++;
            }
        }
        assertTrue(matches > 0);
    }

    @Test
    public void pullToRefreshReloadsStandings() throws Exception {
        View standings = openCup(2).getView();
        RecyclerView recycler = standings.findViewById(R.id.recyclerview_standings);
        RecyclerView.Adapter before = recycler.getAdapter();
        // The number of standings requests so far, used as the baseline for the refresh.
        int requests = calls.get("get_standings");
        SwipeRefreshLayout swipe = standings.findViewById(R.id.swiperefreshlayout_standings);
        // A synthetic drag from y 100 to y 700 in 50 px steps, with every event stamped at the
        // same time t.
        long t = SystemClock.uptimeMillis();
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, 100, 0));
        for (int y = 150; y <= 700; y += 50)
            swipe.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 300, y, 0));
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 300, 700, 0));
        // Releasing past the trigger distance starts the refresh.
        assertTrue(swipe.isRefreshing());
        // The spinner's settling animation ends (Robolectric draws no frames to run it).
        Field settled = SwipeRefreshLayout.class.getDeclaredField("mRefreshListener");
        settled.setAccessible(true);
        ((Animation.AnimationListener) settled.get(swipe)).onAnimationEnd(null);
        Launch.idle(2500);
        // Exactly one new standings request results from the pull.
        assertEquals(requests + 1, (int) calls.get("get_standings"));
        // The reload installs a new adapter rather than reusing the old one.
        assertNotSame(before, recycler.getAdapter());
        assertTrue(!swipe.isRefreshing());
    }

    /** Holds back one answer until the other one has reached the screen, then lets it through. */
    private void answerLast(String last, String first) throws Exception {
        // Set before the screen opens, so the first request to that API parks in GATE.
        held = last;
        // Baseline of answers for the other API, to detect its new answer.
        int firstAnswers = answered.getOrDefault(first, 0);
        View screen = openCup(2).getView();
        // Polls up to 100 times, with Launch.idle(100) each time, until the other API's answer
        // count rises.
        for (int i = 0; i < 100 && answered.getOrDefault(first, 0) == firstAnswers; i++)
            Launch.idle(100);
        Launch.idle(1000);
        // With one answer still missing, the screen must not show the error view.
        assertEquals(View.GONE, screen.findViewById(R.id.customview_error_with_retry).getVisibility());
        // Lets the parked request through.
        held = null;
        Launch.idle(2000);
        assertEquals(View.GONE, screen.findViewById(R.id.customview_error_with_retry).getVisibility());
        StandingsAdapter adapter = (StandingsAdapter) ((RecyclerView) screen.findViewById(R.id.recyclerview_standings)).getAdapter();
        assertNotNull(adapter);
        // Whichever answer arrived last, stage rows and standing headers are both shown.
        assertTrue(indexOf(adapter, StandingHelper.Stage.class, 0) >= 0);
        assertTrue(indexOf(adapter, Standing.class, 0) >= 0);
    }

    @Test
    public void standingsAnsweringAfterFixturesStillShowStages() throws Exception {
        // Fixtures answer first and standings last.
        answerLast("get_standings", "get_fixtures");
    }

    @Test
    public void standingsAnsweringBeforeFixturesShowStages() throws Exception {
        // Standings answer first and fixtures last.
        answerLast("get_fixtures", "get_standings");
    }
}
