/*
 * Exercises the Fixtures tab under Robolectric. Each test launches the home activity, switches the
 * bottom bar to fixtures, and inspects the matches ListView, its MatchesAdapter and the day index
 * list. Rows are read straight from the adapter: separator rows give a day header, and other rows
 * give a Fixture or null. Each drawn value is compared with the matching Fixture getter or
 * DateTimeUtil formatter. Other tests scroll to either end to trigger paging, open the My Teams
 * page with no followed teams, and tap a finished match to open its details.
 */
package com.melbevio.sport360.fragment.match;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.BottomNavigationView;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.melbevio.sport360.R;
import com.melbevio.sport360.activity.ContainerActivity;
import com.melbevio.sport360.adapter.listview.MatchesAdapter;
import com.melbevio.sport360.fragment.common.SelectItemsFragment;
import com.melbevio.sport360.model.Fixture;
import com.melbevio.sport360.service.sport.TeamService;
import com.melbevio.sport360.util.DateTimeUtil;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import host.Launch;

/**
 * The Fixtures tab, reached from the home screen's bottom bar, against the stub server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class MatchesPagerFragmentTest {

    @BeforeClass
    public static void server() throws Exception {
        Launch.useStubServer();
    }

    /**
     * Returns the home activity itself; callers look up R.id views on it after the fixtures page
     * has had 3000 ms to load.
     */
    private static AppCompatActivity fixturesTab() throws Exception {
        AppCompatActivity home = (AppCompatActivity) Launch.start(new Intent());
        Thread.sleep(600); // the bottom bar ignores a tap within 500 ms of the last switch
        ((BottomNavigationView) home.findViewById(R.id.bottom_nav_view)).setSelectedItemId(R.id.action_fixtures);
        Launch.idle(3000);
        return home;
    }

    /**
     * Throws a ClassCastException if the view is not a TextView, and a NullPointerException if
     * parent has no view with that id.
     */
    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /**
     * Counts non-null fixtures dated strictly before from or strictly after to, and skips null
     * rows. With from at the epoch and to at the end of tomorrow, only matches after tomorrow
     * count.
     */
    private static int matchesOutside(MatchesAdapter adapter, Date from, Date to) {
        int n = 0;
        for (int i = 0; i < adapter.getCount(); i++) {
            Fixture f = adapter.getItem(i);
            n += f != null && (f.getDateTime().before(from) || f.getDateTime().after(to)) ? 1 : 0;
        }
        return n;
    }

    @Test
    public void fixturesTabListsYesterdayTodayAndTomorrowUnderDayHeadersWithTheDayIndex() throws Exception {
        AppCompatActivity home = fixturesTab();
        ListView list = home.findViewById(R.id.listview_matches);
        MatchesAdapter adapter = (MatchesAdapter) list.getAdapter();

        List<String> headers = new ArrayList<>();
        boolean live = false, finished = false, notStarted = false;
        // Visits every adapter position once and renders each row with a null convertView, so a
        // fresh view is inflated for it.
        for (int i = 0; i < adapter.getCount(); i++) {
            Fixture f = adapter.getItem(i);
            // A separator row contributes only its header text; the headers list is checked for
            // day order further down.
            if (adapter.getItemViewType(i) == MatchesAdapter.RowData.TYPE_SEPARATOR) {
                headers.add(text(adapter.getView(i, null, list), R.id.textview_header));
            } else if (f != null) {
                View row = adapter.getView(i, null, list);
                assertEquals(f.getHomeTeam().getName(), text(row, R.id.textview_home_name));
                // The score is built as home text, separator text and away text, so a 2 to 1
                // result must read 2:1.
                String score = text(row, R.id.textview_home_score) + text(row, R.id.textview_seperator) + text(row, R.id.textview_away_score);
                if (f.isLive()) {
                    live = true;
                    assertEquals(f.getHomeScore() + ":" + f.getAwayScore(), score);
                    // A live row shows the current minute in the venue field, for example 67'.
                    assertEquals(f.getMinute() + "'", text(row, R.id.textview_venu_name));
                } else if (f.isFinished()) {
                    finished = true;
                    assertEquals(f.getHomeScore() + ":" + f.getAwayScore(), score);
                } else if (f.isNotStarted()) {
                    notStarted = true;
                    assertEquals(View.GONE, row.findViewById(R.id.textview_home_score).getVisibility());
                    assertEquals(DateTimeUtil.shortDateTime(f.getDateTime()), text(row, R.id.textview_seperator));
                }
            }
        }
        // The test needs at least one live, one finished and one not-started match in the list.
        assertTrue(live && finished && notStarted);

        ListAdapter index = ((ListView) home.findViewById(R.id.listview_indexes)).getAdapter();
        List<Object> days = new ArrayList<>();
        for (int i = 0; i < index.getCount(); i++) days.add(index.getItem(i));
        // Starting at -1 means each day's header must exist, since indexOf returns -1 when
        // missing, and must come after the previous one: yesterday, then today, then tomorrow.
        int previous = -1;
        for (Date day : new Date[]{DateTimeUtil.yesterday(), new Date(), DateTimeUtil.endOfTomorrow()}) {
            assertTrue(headers.indexOf(DateTimeUtil.shortDateWithDay(day)) > previous);
            previous = headers.indexOf(DateTimeUtil.shortDateWithDay(day));
            // Index entries are the weekday and the short date without year, joined by a newline.
            assertTrue(days.contains(DateTimeUtil.getDayInWeek(day) + "\n" + DateTimeUtil.shortDateNoYear(day)));
        }
    }

    @Test
    public void scrollingPastEitherEndLoadsOlderOrLaterMatches() throws Exception {
        AppCompatActivity home = fixturesTab();
        ListView list = home.findViewById(R.id.listview_matches);
        MatchesAdapter adapter = (MatchesAdapter) list.getAdapter();
        // The epoch and Long.MAX_VALUE serve as open ends for matchesOutside.
        Date farPast = new Date(0), yesterday = DateTimeUtil.yesterday(), tomorrow = DateTimeUtil.endOfTomorrow();

        // Baseline count of matches after the end of tomorrow, taken before scrolling to the last
        // row.
        int later = matchesOutside(adapter, farPast, tomorrow);
        list.setSelection(adapter.getCount() - 1);
        Launch.idle(3000);
        // The count must grow, which shows that reaching the bottom fetched later fixtures.
        assertTrue(matchesOutside(adapter, farPast, tomorrow) > later);

        // The top loading row is drawn while the list first shows, so older pages may have come
        // in already; at the top they are there either way.
        list.setSelection(0);
        Launch.idle(3000);
        // Only presence is asserted: any match before yesterday is enough.
        assertTrue(matchesOutside(adapter, yesterday, new Date(Long.MAX_VALUE)) > 0);
    }

    @Test
    public void myTeamsWithNoneFollowedPromptsToFollowAndOpensFollowTeams() throws Exception {
        // Empties the followed teams returned by TeamService before launch, so the My Teams page
        // has none to show.
        TeamService.getInstance().getFollowedTeams(RuntimeEnvironment.getApplication()).clear();
        AppCompatActivity home = fixturesTab();
        ((TabLayout) home.findViewById(R.id.tablayout_videos)).getTabAt(2).select();
        Launch.idle(1000);

        View error = null;
        // Among the pages, the MatchesFragment with a non-null mTeams is taken as the
        // team-filtered one. If none matches, error stays null and the next assertion throws.
        for (Fragment f : home.getSupportFragmentManager().findFragmentById(R.id.content_frame).getChildFragmentManager().getFragments()) {
            if (f instanceof MatchesFragment && ((MatchesFragment) f).mTeams != null)
                error = f.getView().findViewById(R.id.customview_error_with_retry);
        }
        assertEquals(View.VISIBLE, error.getVisibility());
        assertEquals(home.getString(R.string.follow_teams_message), text(error, R.id.textview_error_message));
        // The error view's retry button carries the follow label here, and clicking it must open
        // follow-teams in a ContainerActivity.
        Button follow = error.findViewById(R.id.button_error_retry);
        assertEquals(home.getString(R.string.follow_teams), follow.getText().toString());

        follow.performClick();
        Activity shown = Launch.shown(home);
        assertTrue(shown instanceof ContainerActivity);
        assertTrue(((ContainerActivity) shown).getSupportFragmentManager().findFragmentById(R.id.framelayout_content) instanceof SelectItemsFragment);
    }

    @Test
    public void tappingAMatchOpensItsDetailsWithBothTeamsAndTheScore() throws Exception {
        AppCompatActivity home = fixturesTab();
        ListView list = home.findViewById(R.id.listview_matches);
        MatchesAdapter adapter = (MatchesAdapter) list.getAdapter();
        int row = 0;
        while (adapter.getItem(row) == null || !adapter.getItem(row).isFinished()) row++;
        Fixture tapped = adapter.getItem(row);

        // With a null view, performItemClick still passes this position to the list's item-click
        // listener.
        list.performItemClick(null, row, 0);
        Activity details = Launch.shown(home);

        assertTrue(details instanceof ContainerActivity);
        // Teams, scores and league title are read only inside the app bar layout, so views with
        // the same id elsewhere in the details screen are not picked up.
        View header = details.findViewById(R.id.appbarlayout);
        assertEquals(tapped.getHomeTeam().getName(), text(header, R.id.textview_home_name));
        assertEquals(tapped.getAwayTeam().getName(), text(header, R.id.textview_away_name));
        assertEquals(tapped.getHomeScore(), text(header, R.id.textview_home_score));
        assertEquals(tapped.getAwayScore(), text(header, R.id.textview_away_score));
        assertEquals(tapped.getLeague().getName(), text(header, R.id.textview_title));
    }
}
