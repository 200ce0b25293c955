/*
 * Drives the match details screen end to end under Robolectric: each test launches the home
 * activity with a matchid extra, lets it load, and treats the activity then shown as the details
 * screen. Helpers reach the MatchDetailsFragment in R.id.framelayout_content for its loaded
 * Fixture and for its child fragments, which are the tab pages. Other helpers select a tab and
 * return that page's view, or flatten a view tree to collect its visible texts. Most assertions
 * compare what is drawn against that same Fixture, so they follow the stub server's match data;
 * the possession figures, the video count and the comments URL are the fixed values.
 */
package com.melbevio.sport360.fragment.match;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melbevio.sport360.R;
import com.melbevio.sport360.fragment.league.StandingsFragment;
import com.melbevio.sport360.model.Event;
import com.melbevio.sport360.model.Extra;
import com.melbevio.sport360.model.Fixture;
import com.squareup.okhttp.ConnectionPool;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

import host.Launch;
import lecho.lib.hellocharts.model.SliceValue;
import lecho.lib.hellocharts.view.PieChartView;

/**
 * Match details opened as a notification tap opens them (the home screen fetches the match and
 * hands it to IntentUtil), against the stub server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class MatchDetailsFragmentTest {

    /** Yesterday's match in the data: events, stats (possession 45 to 55), lineups, two videos. */
    private static final long MATCH = 3107;

    @BeforeClass
    public static void server() throws Exception {
        // Runs once, before the first test of the class, so every launch below fetches from the
        // stub server.
        Launch.useStubServer();
    }

    /**
     * The id goes in as a string extra, as a notification would send it. The activity shown after
     * the idle is cast to AppCompatActivity, so a ClassCastException follows if something else is
     * in front.
     */
    private static AppCompatActivity details(long matchId) throws Exception {
        Activity home = Launch.start(new Intent().putExtra("matchid", String.valueOf(matchId)));
        Launch.idle(1500);
        return (AppCompatActivity) Launch.shown(home);
    }

    /**
     * Returns whatever Fixture the fragment holds at the moment of the call, so calling it again
     * after a refresh yields the reloaded object.
     */
    private static Fixture fixture(AppCompatActivity details) {
        return ((MatchDetailsFragment) details.getSupportFragmentManager().findFragmentById(R.id.framelayout_content)).mFixture;
    }

    /** The pages belong to the details fragment, not to the activity. */
    private static List<Fragment> pages(AppCompatActivity details) {
        // The list comes from the child FragmentManager and holds only the pages attached so far,
        // which is why tab() selects the tab before it looks.
        return details.getSupportFragmentManager().findFragmentById(R.id.framelayout_content).getChildFragmentManager().getFragments();
    }

    /**
     * Selecting the tab and idling lets the pager attach and load that page. The first attached
     * fragment of the requested class wins, and null comes back when none is attached, which a
     * caller meets as a NullPointerException on its next lookup.
     */
    private static View tab(AppCompatActivity details, int index, Class<? extends Fragment> page) throws Exception {
        ((TabLayout) details.findViewById(R.id.tablayout)).getTabAt(index).select();
        Launch.idle(2500);
        for (Fragment f : pages(details))
            if (page.isInstance(f)) return f.getView();
        return null;
    }

    /**
     * Pre-order, depth-first: the root first, then each child's subtree in child order. A plain
     * View yields a one-element list, because the loop condition fails at once.
     */
    private static List<View> all(View root) {
        List<View> views = new ArrayList<>();
        views.add(root);
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++)
            views.addAll(all(((ViewGroup) root).getChildAt(i)));
        return views;
    }

    /**
     * Only TextViews whose isShown() is true count, so GONE or INVISIBLE views and views inside a
     * hidden parent are skipped. Duplicate texts are kept.
     */
    private static List<String> texts(View root) {
        List<String> texts = new ArrayList<>();
        for (View v : all(root))
            if (v instanceof TextView && v.isShown()) texts.add(((TextView) v).getText().toString());
        return texts;
    }

    @Test
    public void eventsTabShowsTheTimelineAndStatsWithThePossessionChart() throws Exception {
        AppCompatActivity details = details(MATCH);
        // The first event of the loaded fixture anchors the timeline check: its minute must appear
        // with a trailing apostrophe, as in 23', and its name must appear as a separate text.
        Event first = fixture(details).events.get(0);

        List<String> timeline = texts(details.findViewById(R.id.recyclerview_overview));
        assertTrue(timeline.contains(first.event_minute + "'"));
        assertTrue(timeline.contains(first.getName()));
        // Each event stands on its team's side.
        List<String> home = new ArrayList<>(), away = new ArrayList<>();
        // A row can place text on either side, so the check is that a home event's name sits under
        // linearlayout_home and nowhere under linearlayout_away.
        for (View v : all(details.findViewById(R.id.recyclerview_overview))) {
            if (v.getId() == R.id.linearlayout_home) home.addAll(texts(v));
            if (v.getId() == R.id.linearlayout_away) away.addAll(texts(v));
        }
        // Only home-team events whose names reached the timeline are checked. The homeEvents > 0
        // assertion keeps the loop from passing when it checked nothing.
        int homeEvents = 0;
        for (Event event : fixture(details).events)
            if (event.team_id == fixture(details).home_team_id && timeline.contains(event.getName())) {
                assertTrue(event.getName(), home.contains(event.getName()) && !away.contains(event.getName()));
                homeEvents++;
            }
        assertTrue(homeEvents > 0);

        ((ViewGroup) details.findViewById(R.id.segmentedcontrol)).getChildAt(1).performClick();
        Launch.idle(1000);
        PieChartView chart = null;
        // If there are several PieChartViews, the last one in tree order is kept; with none, the
        // next line throws a NullPointerException.
        for (View v : all(details.findViewById(R.id.recyclerview_stats)))
            if (v instanceof PieChartView) chart = (PieChartView) v;
        List<Float> slices = new ArrayList<>();
        for (SliceValue s : chart.getPieChartData().getValues()) slices.add(s.getValue());
        // Slice values are compared as exact floats, so the chart must hold the raw percentages
        // rather than fractions such as 0.45.
        assertTrue(slices.contains(45f) && slices.contains(55f));
    }

    @Test
    public void lineupTabDrawsTheFormationOnThePitchWithTheBench() throws Exception {
        AppCompatActivity details = details(MATCH);
        Fixture match = fixture(details);
        // Index 1 is the lineup tab. The page is found by class, so the assertions do not depend
        // on the order of the pager's fragments.
        View page = tab(details, 1, MatchLineupFragment.class);

        assertEquals(match.getFormation(match.home_team_id), ((TextView) page.findViewById(R.id.textview_formation)).getText().toString());
        LinearLayout pitch = page.findViewById(R.id.linearlayout_players);
        // The pitch holds one child per formation-list entry plus one more; a list of 4 entries
        // requires 5 children.
        assertEquals(match.getFormationList(match.home_team_id).size() + 1, pitch.getChildCount());
        int named = 0;
        // Counts name views whose text is not ??, so exactly eleven players on the pitch must
        // carry real names.
        for (View v : all(pitch))
            named += v.getId() == R.id.textview_name && !((TextView) v).getText().toString().equals("??") ? 1 : 0;
        assertEquals(11, named);
        assertEquals(match.home_team_substitutes.size(), ((LinearLayout) page.findViewById(R.id.linearlayout_bench)).getChildCount());
        assertTrue(texts(page).contains(match.home_team_substitutes.get(0).getName()));

        // The away button rebinds the same page in place: the formation and bench texts are read
        // again from the same view.
        page.findViewById(R.id.button_away).performClick();
        assertEquals(match.getFormation(match.away_team_id), ((TextView) page.findViewById(R.id.textview_formation)).getText().toString());
        assertTrue(texts(page).contains(match.away_team_substitutes.get(0).getName()));
    }

    @Test
    public void historyTabShowsHeadToHeadAndRecentForm() throws Exception {
        AppCompatActivity details = details(MATCH);
        // Index 2 is the history page. Its titles are read from string resources, so the check
        // follows the current locale.
        View page = tab(details, 2, MatchesHistoryFragment.class);

        List<String> texts = texts(page);
        assertTrue(texts.contains(details.getString(R.string.head_to_head_title)));
        assertTrue(texts.contains(details.getString(R.string.history_of_last_matches)));
        assertTrue(texts.contains(fixture(details).head_to_head.get(0).getHomeTeam().getName()));
        boolean chart = false;
        // Any PieChartView anywhere in the page satisfies the chart check.
        for (View v : all(page)) chart |= v instanceof PieChartView;
        assertTrue(chart);
    }

    @Test
    public void historyRetryReloadsAfterAFailedLoad() throws Exception {
        AppCompatActivity details = details(MATCH);
        // The current proxy port is saved so the finally block can point HTTP back at the stub
        // server.
        String port = System.getProperty("http.proxyPort");
        View page;
        // Port 0 binds a free ephemeral port. Closing the socket when the try block ends leaves
        // that port with no listener, so proxied requests to it are refused.
        try (ServerSocket closed = new ServerSocket(0)) {
            System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
        }
        try {
            // Evicting pooled OkHttp connections stops an already open connection to the stub
            // server from being reused, which would let the load succeed.
            ConnectionPool.getDefault().evictAll();
            page = tab(details, 2, MatchesHistoryFragment.class);
        } finally {
            // Restored before the retry, so the second load reaches the stub server.
            System.setProperty("http.proxyPort", port);
        }
        View error = page.findViewById(R.id.customview_error_with_retry);
        assertEquals(View.VISIBLE, error.getVisibility());

        error.findViewById(R.id.button_error_retry).performClick();
        Launch.idle(2500);
        assertEquals(View.GONE, error.getVisibility());
        // A non-empty adapter shows that the retry loaded data, rather than only hiding the error
        // view.
        assertTrue(((RecyclerView) page.findViewById(R.id.recyclerview_history)).getAdapter().getItemCount() > 0);
    }

    @Test
    public void standingsTabShowsTheLeagueTable() throws Exception {
        AppCompatActivity details = details(MATCH);
        Fixture match = fixture(details);
        // Index 3 embeds the league StandingsFragment; both teams of this match must appear among
        // its visible texts.
        List<String> texts = texts(tab(details, 3, StandingsFragment.class));

        assertTrue(texts.contains(match.getHomeTeam().getName()));
        assertTrue(texts.contains(match.getAwayTeam().getName()));
    }

    @Test
    public void videosTabListsTheMatchVideos() throws Exception {
        AppCompatActivity details = details(MATCH);
        List<Extra> videos = fixture(details).getVideos();
        List<String> texts = texts(tab(details, 4, MatchVideosFragment.class));

        // The count is asserted on the fixture's own video list; each name must then show on the
        // page and must not begin with http.
        assertEquals(2, videos.size());
        for (Extra video : videos) {
            assertFalse(video.getName().startsWith("http"));
            assertTrue(texts.contains(video.getName()));
        }
    }

    @Test
    public void refreshReloadsTheMatch() throws Exception {
        AppCompatActivity details = details(MATCH);
        Fixture before = fixture(details);
        View loading = null;
        // The loading view is taken from the lineup page before the refresh, so one view instance
        // is watched across the reload. If no lineup page is attached, loading stays null.
        for (Fragment f : pages(details))
            if (f instanceof MatchLineupFragment) loading = f.getView().findViewById(R.id.customview_loading);

        details.findViewById(R.id.imagebutton_refresh).performClick();
        // This check comes right after the click with no idle, so the loading view must turn
        // visible synchronously.
        assertEquals(View.VISIBLE, loading.getVisibility());
        Launch.idle(2000);
        assertEquals(View.GONE, loading.getVisibility());
        // assertNotSame shows that a new Fixture object replaced the old one; the equal match_id
        // shows it is the same match, reloaded.
        assertNotSame(before, fixture(details));
        assertEquals(before.match_id, fixture(details).match_id);
    }

    @Test
    public void commentsItemOpensTheMatchPageInTheBrowser() throws Exception {
        AppCompatActivity details = details(MATCH);
        Toolbar toolbar = details.findViewById(R.id.toolbar);

        toolbar.getMenu().findItem(R.id.action_comments).getActionView().performClick();
        // Robolectric records started activities instead of launching them, so the browser intent
        // can be read back here.
        Intent browser = shadowOf(details).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        // The page address ends in the match id, here id=3107.
        assertEquals("http://api.matchfeed.example/pages/match.html?id=" + MATCH, browser.getDataString());
    }

    @Test
    public void aMatchIdTheServerDoesNotKnowShowsNoData() throws Exception {
        // This id is absent from the stub data: the home screen must show the no_data toast and
        // start no details activity.
        Activity home = Launch.start(new Intent().putExtra("matchid", "999999"));
        Launch.idle(1500);

        assertEquals(home.getString(R.string.no_data), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(home).getNextStartedActivity());
    }
}
