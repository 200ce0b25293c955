/*
 * Robolectric tests that drive the app's team screens through its running activities: the Teams
 * tab prompt and the follow-teams grid, a team's info page, player profiles, the follow button on
 * a team profile and the follow-leagues grid. Before each test, followNothing empties the followed
 * teams and leagues, so every test starts with nothing followed. The tab helper launches the home
 * screen and selects a bottom tab, and Launch.shown is then used to get each activity it opens.
 * Waiting goes through until, which idles the main looper in 100 ms steps. The pick, tap, marked
 * and names helpers work the master list and item grid that both follow screens use, and texts
 * with assertInOrder check the order of rows on the info page.
 */
package com.melbevio.sport360.fragment.team;

import static host.Launch.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;
import android.support.design.widget.BottomNavigationView;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.melbevio.sport360.R;
import com.melbevio.sport360.activity.ContainerActivity;
import com.melbevio.sport360.activity.PlayerActivity;
import com.melbevio.sport360.adapter.pager.TeamsPagerAdapter;
import com.melbevio.sport360.model.BaseModel;
import com.melbevio.sport360.model.League;
import com.melbevio.sport360.model.Player;
import com.melbevio.sport360.model.Team;
import com.melbevio.sport360.service.sport.LeagueService;
import com.melbevio.sport360.service.sport.PlayerService;
import com.melbevio.sport360.service.sport.TeamService;
import com.melbevio.sport360.service.sport.response.PlayerResponse;
import com.melbevio.sport360.service.sport.response.TeamResponse;
import com.melbevio.sport360.util.DateTimeUtil;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.Period;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.function.BooleanSupplier;

import host.Launch;

/**
 * The Teams tab, team and player profiles and the follow-teams / follow-leagues screens, driven
 * through the running app against the stub server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class TeamsTest {

    /**
     * Application context used to read string resources and passed to the team and league services
     * that hold the followed sets.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    /**
     * Runs once for the whole class, before any test, so every launch below goes through Launch's
     * stub server setting.
     */
    @BeforeClass
    public static void useStubServer() throws Exception {
        Launch.useStubServer();
    }

    /**
     * Empties the followed teams and leagues before each test, so the tests that expect a prompt
     * or a plain follow button never see what an earlier test followed.
     */
    @Before
    public void followNothing() {
        // Calling followTeam on a team that is already followed is what this loop counts on to
        // drop it. Iterating over a copy keeps the loop off the list that those calls change.
        for (Team team : new ArrayList<>(TeamService.getInstance().getFollowedTeams(app)))
            TeamService.getInstance().followTeam(app, team);
        for (League league : new ArrayList<>(LeagueService.getInstance().getFollowedLeagues(app)))
            LeagueService.getInstance().followLeague(app, league);
    }

    @Test
    public void teamsTabWithNoFollowedTeamPromptsToFollowTeams() throws Exception {
        // With no followed team, the Teams tab fills its content frame with the error-with-retry
        // view, which is used here as a prompt.
        Activity home = tab(R.id.action_teams);
        View prompt = home.findViewById(R.id.content_frame).findViewById(R.id.customview_error_with_retry);
        until(prompt::isShown);
        assertTrue(prompt.isShown());
        assertEquals(app.getString(R.string.follow_teams_message), text(prompt, R.id.textview_error_message));
        assertEquals(app.getString(R.string.follow_teams), text(prompt, R.id.button_error_retry));

        // The prompt's retry button doubles as the follow-teams button; it starts
        // ContainerActivity with the select-teams fragment type, and -1 as the default tells a
        // missing extra apart from any real type.
        prompt.findViewById(R.id.button_error_retry).performClick();
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(ContainerActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(ContainerActivity.FRAGMENT_SELECT_TEAMS, next.getIntExtra(ContainerActivity.FRAGMENT_TYPE, -1));
    }

    /**
     * Opens the follow-teams screen from the Teams tab menu, checks the grid for three master
     * entries, follows two clubs and checks that the Teams tab then shows exactly those two as
     * tabs.
     */
    @Test
    public void followTeamsScreenFillsTheGridAndTheTappedClubsGetTabsOnTeams() throws Exception {
        Activity home = tab(R.id.action_teams);
        shadowOf(home).clickMenuItem(R.id.action_add_items);
        Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
        // Pausing home here and resuming it after the select screen finishes mirrors the lifecycle
        // a device gives, so the Teams tab reloads its followed teams on resume.
        instrumentation.callActivityOnPause(home);
        Activity select = Launch.shown(home);
        ExpandableListView master = select.findViewById(R.id.expandablelistview_master);
        GridView grid = select.findViewById(R.id.gridview_items);

        // Groups are picked by index: 0 is the hot-clubs entry, 1 a league and 2 a country. Each
        // pick waits for the grid to get a new adapter, so the following names are read from the
        // reloaded grid.
        pick(master, grid, 0, app.getString(R.string.hot_clubs));
        assertEquals(new HashSet<>(Arrays.asList("نادي النيل", "نجوم القاهرة", "دلتا", "صقور الرياض", "أمواج جدة",
                "فالي", "كوستا يونايتد", "سييرا أتلتيك")), new HashSet<>(names(grid)));
        pick(master, grid, 1, "الدوري المصري الممتاز");
        assertEquals(new HashSet<>(Arrays.asList("نادي النيل", "نجوم القاهرة", "دلتا", "ميناء الإسكندرية")), new HashSet<>(names(grid)));
        pick(master, grid, 2, "السعودية");
        assertEquals(new HashSet<>(Arrays.asList("صقور الرياض", "أمواج جدة", "نادي الصحراء", "خليج الدمام", "المنتخب السعودي")),
                new HashSet<>(names(grid)));

        // Each tap both marks the cell and follows the team straight away, as the service check
        // below shows, before the select screen is closed.
        tap(grid, "صقور الرياض");
        tap(grid, "أمواج جدة");
        // The marked list keeps grid order, so this also checks that the two cells appear in that
        // order in the country's grid.
        assertEquals(Arrays.asList("صقور الرياض", "أمواج جدة"), marked(grid));
        assertEquals(new HashSet<>(Arrays.asList("صقور الرياض", "أمواج جدة")), new HashSet<>(names(TeamService.getInstance().getFollowedTeams(app))));

        select.finish();
        instrumentation.callActivityOnResume(home);
        TabLayout tabs = home.findViewById(R.id.tablayout_teams);
        // Tabs are built asynchronously after resume, so the wait is for at least one tab. The set
        // check and the size check together rule out a duplicate or an extra tab.
        until(() -> tabs.getTabCount() > 0);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < tabs.getTabCount(); i++)
            titles.add(text(tabs.getTabAt(i).getCustomView(), R.id.textview_name));
        assertEquals(new HashSet<>(Arrays.asList("صقور الرياض", "أمواج جدة")), new HashSet<>(titles));
        assertEquals(2, titles.size());
    }

    /**
     * Follows the first team of a team query, opens its info segment, checks the order of players
     * by position and of current leagues, then opens the goalkeeper's profile from his row.
     */
    @Test
    public void infoTabListsPlayersByPositionAndCurrentLeaguesAndATapOpensTheProfile() throws Exception {
        // Fetches the club through the service, not the UI, so the Teams tab has exactly one
        // followed team and one page when it opens.
        TeamResponse nile = await(cb -> TeamService.getInstance().getTeams(101, -1L, -1L, -1, -1, cb));
        TeamService.getInstance().followTeam(app, (Team) nile.getItem(0));
        Activity home = tab(R.id.action_teams);
        ViewPager pager = home.findViewById(R.id.viewpager_teams);
        // The current page's fragment is taken from the pager adapter, and child 3 of its
        // segmented control is the segment that holds recyclerview_team_info.
        View page = ((Fragment) ((TeamsPagerAdapter) pager.getAdapter()).getItem(pager.getCurrentItem())).getView();
        ((ViewGroup) page.findViewById(R.id.segmentedcontrol_options)).getChildAt(3).performClick();
        RecyclerView info = page.findViewById(R.id.recyclerview_team_info);
        until(() -> info.getAdapter() != null);
        // The list is measured by hand with an unspecified height, so it takes the height of all
        // its rows. Rows beyond the screen are then laid out and reached by texts.
        info.measure(View.MeasureSpec.makeMeasureSpec(info.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        info.layout(0, 0, info.getMeasuredWidth(), info.getMeasuredHeight());
        List<String> rows = texts(info);
        String number = app.getString(R.string.number) + " ";
        // Each position header must come before its player and that player's shirt number, and the
        // leagues section after all players. Other rows may sit between them.
        assertInOrder(rows, "نادي النيل", app.getString(R.string.players),
                app.getString(R.string.position_a), "عادل الدوسري", number + 9,
                app.getString(R.string.position_m), "خالد رجب", number + 10,
                app.getString(R.string.position_d), "حمزة عاشور", number + 5,
                app.getString(R.string.position_g), "مصطفى عاشور", number + 1,
                app.getString(R.string.current_leagues), "الدوري المصري الممتاز", "كأس الأبطال القارية");
        // A league that this check expects on the select-leagues screen but not among this team's
        // current leagues must not appear anywhere in the info rows.
        assertFalse(rows.contains("كأس مصر"));

        // Every row whose texts include the goalkeeper's name is clicked; the test expects that to
        // start one player profile.
        for (int i = 0; i < info.getChildCount(); i++)
            if (texts(info.getChildAt(i)).contains("مصطفى عاشور"))
                info.getChildAt(i).performClick();
        Activity profile = Launch.shown(home);
        assertEquals(ContainerActivity.FRAGMENT_PLAYER_PROFILE, profile.getIntent().getIntExtra(ContainerActivity.FRAGMENT_TYPE, -1));
        assertGoalkeeperProfile(profile);
    }

    /**
     * Shows that the player activity still fills in without a club or Twitter owner, and that it
     * counts the age from the birthday, with the day boundary tested.
     */
    @Test
    public void playerActivityWithoutClubOrTwitterListCountsTheAgeFromTheBirthday() throws Exception {
        PlayerResponse players = await(cb -> PlayerService.getInstance().getPlayers(10101, cb));
        Player player = players.data.get(0);
        // Clearing these two fields leaves the player without the data the full profile check
        // waits for, so only name and age are asserted.
        player.club_team = null;
        player.player_twitter_owner = null;
        // Twenty years old tomorrow, so nineteen today.
        Calendar birth = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        // The day is added before the years are subtracted, so the birthday falls on tomorrow's
        // day and month twenty years back, and a whole-years count gives 19, not 20.
        birth.add(Calendar.DAY_OF_MONTH, 1);
        birth.add(Calendar.YEAR, -20);
        // The birth date is written in the app's own UTC format and zone, so the activity parses
        // the same instant the test built.
        SimpleDateFormat utc = new SimpleDateFormat(DateTimeUtil.UTC_FORMAT, Locale.US);
        utc.setTimeZone(TimeZone.getTimeZone("UTC"));
        player.player_birth_date = utc.format(birth.getTime());

        // The player travels as a Parcelable extra under the PLAYER key. Building with setup runs
        // create, start and resume before the test idles for the screen to fill in.
        Intent intent = new Intent(app, PlayerActivity.class).putExtra("PLAYER", (Parcelable) player);
        Activity activity = Robolectric.buildActivity(PlayerActivity.class, intent).setup().get();
        Launch.idle(1000);
        View root = activity.getWindow().getDecorView();
        assertEquals("مصطفى عاشور", text(root, R.id.textview_name));
        assertEquals("19", text(root, R.id.textview_age));
    }

    /**
     * Opens a team profile from the first home-team logo on the Fixtures tab and checks that its
     * follow button flips both its label and the team's place in the followed set.
     */
    @Test
    public void followButtonOfATeamProfileOpenedFromAMatchRowToggles() throws Exception {
        Activity home = tab(R.id.action_fixtures);
        View matches = home.findViewById(R.id.content_frame);
        until(() -> matches.findViewById(R.id.imageview_home_logo) != null);
        matches.findViewById(R.id.imageview_home_logo).performClick();
        Activity profile = Launch.shown(home);
        Team team = profile.getIntent().getParcelableExtra(ContainerActivity.TEAM);
        assertEquals(ContainerActivity.FRAGMENT_TEAM_INFO, profile.getIntent().getIntExtra(ContainerActivity.FRAGMENT_TYPE, -1));
        assertEquals(team.getName(), text(profile.getWindow().getDecorView(), R.id.textview_team_name));
        TextView follow = profile.findViewById(R.id.button_follow);
        // followNothing guarantees the team starts unfollowed, so the first label must be follow.
        assertEquals(app.getString(R.string.follow), follow.getText().toString());

        // Each click toggles at once, with no idling between, so both the label and TeamService's
        // followed list change synchronously.
        follow.performClick();
        assertEquals(app.getString(R.string.unfollow), follow.getText().toString());
        assertTrue(TeamService.getInstance().getFollowedTeams(app).contains(team));
        follow.performClick();
        assertEquals(app.getString(R.string.follow), follow.getText().toString());
        assertFalse(TeamService.getInstance().getFollowedTeams(app).contains(team));
    }

    /**
     * Opens the follow-leagues screen from the Leagues tab menu, reads two master entries into the
     * grid and follows two leagues by tapping them.
     */
    @Test
    public void followLeaguesScreenFillsTheGridAndFollowsTappedLeagues() throws Exception {
        Activity home = tab(R.id.action_leagues);
        shadowOf(home).clickMenuItem(R.id.action_add_items);
        Activity select = Launch.shown(home);
        assertEquals(ContainerActivity.FRAGMENT_SELECT_LEAGUES, select.getIntent().getIntExtra(ContainerActivity.FRAGMENT_TYPE, -1));
        ExpandableListView master = select.findViewById(R.id.expandablelistview_master);
        GridView grid = select.findViewById(R.id.gridview_items);

        // Group 1 is picked before group 0, so the second pick also checks that the grid reloads
        // when the user goes back to the top-leagues entry.
        pick(master, grid, 1, "مصر");
        assertEquals(new HashSet<>(Arrays.asList("الدوري المصري الممتاز", "كأس مصر")), new HashSet<>(names(grid)));
        pick(master, grid, 0, app.getString(R.string.top_leagues));
        assertEquals(new HashSet<>(Arrays.asList("الدوري الإسباني", "كأس الأبطال القارية", "كأس الأمم")), new HashSet<>(names(grid)));

        tap(grid, "الدوري الإسباني");
        tap(grid, "كأس الأمم");
        // Compared as sets here, unlike the teams test, so the grid order of the two marked
        // leagues is not checked.
        assertEquals(new HashSet<>(Arrays.asList("الدوري الإسباني", "كأس الأمم")), new HashSet<>(marked(grid)));
        assertEquals(new HashSet<>(Arrays.asList("الدوري الإسباني", "كأس الأمم")), new HashSet<>(names(LeagueService.getInstance().getFollowedLeagues(app))));
    }

    /**
     * Opens the player activity directly with the first player of a player query and runs the same
     * full profile check used after tapping the info row.
     */
    @Test
    public void playerActivityShowsThePlayerOfItsExtra() throws Exception {
        PlayerResponse players = await(cb -> PlayerService.getInstance().getPlayers(10101, cb));
        Intent intent = new Intent(app, PlayerActivity.class).putExtra("PLAYER", (Parcelable) players.data.get(0));
        Activity activity = Robolectric.buildActivity(PlayerActivity.class, intent).setup().get();
        Launch.idle(1000);
        assertGoalkeeperProfile(activity);
    }

    /**
     * Full profile check shared by both ways of opening this goalkeeper. It first waits for the
     * club name, which shows up after the other fields.
     */
    private void assertGoalkeeperProfile(Activity profile) throws Exception {
        View root = profile.getWindow().getDecorView();
        until(() -> !text(root, R.id.textview_club_team_name).isEmpty());
        assertEquals("مصطفى عاشور", text(root, R.id.textview_name));
        assertEquals(app.getString(R.string.position_g), text(root, R.id.textview_position));
        assertEquals("1", text(root, R.id.textview_number));
        // The age is counted in whole years from the birth date up to today, the same way
        // Period.getYears counts them, so the expected value moves with the test's run date.
        assertEquals("" + Period.between(LocalDate.of(1995, 11, 3), LocalDate.now()).getYears(), text(root, R.id.textview_age));
        // The birth date goes through the app's own UTC parse and short-date format, so the check
        // follows the device locale and zone just as the screen does.
        assertEquals(DateTimeUtil.shortDate(DateTimeUtil.dateFromUTC("1995-11-03T00:00:00Z")), text(root, R.id.textview_birthdate));
        assertEquals("الإسكندرية", text(root, R.id.textview_birthplace));
        assertEquals("188 سم", text(root, R.id.textview_height));
        assertEquals("73 كغ", text(root, R.id.textview_weight));
        assertEquals("مصر", text(root, R.id.textview_country_name));
        assertEquals("نادي النيل", text(root, R.id.textview_club_team_name));
        assertEquals("منتخب مصر", text(root, R.id.textview_national_team_name));
        assertNotNull(((ImageView) root.findViewById(R.id.imageview_icon)).getDrawable());
    }

    /** The launcher activity with the given bottom tab selected and loaded. */
    private static Activity tab(int itemId) throws Exception {
        // Every call starts a fresh launcher activity from an empty intent. The first idle lets
        // home settle before the tab switch, and the second lets the chosen tab load.
        Activity home = Launch.start(new Intent());
        Launch.idle(600);
        ((BottomNavigationView) home.findViewById(R.id.bottom_nav_view)).setSelectedItemId(itemId);
        Launch.idle(1000);
        return home;
    }

    /** Taps the child of the master list's group that has the given name; the grid then reloads. */
    private static void pick(ExpandableListView master, GridView grid, int group, String name) throws Exception {
        // Waits for the grid's first adapter and for the master list to have at least group + 1
        // groups; otherwise expandGroup and getChildrenCount would address a missing group.
        until(() -> grid.getAdapter() != null && master.getExpandableListAdapter().getGroupCount() > group);
        // The current adapter is kept so that the wait after the click can tell the reloaded grid
        // apart from the old one.
        ListAdapter shown = grid.getAdapter();
        master.expandGroup(group);
        ExpandableListAdapter adapter = master.getExpandableListAdapter();
        for (int child = 0; child < adapter.getChildrenCount(group); child++) {
            if (((BaseModel) adapter.getChild(group, child)).getName().equals(name)) {
                // The click goes to the child's flat position in the expanded list, which the
                // packed child position maps to. This runs the list's child-click handling as a
                // real tap would.
                master.performItemClick(null, master.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child)), child);
                // Returns on the first child whose name matches, once the grid holds a new
                // adapter; if the grid never reloads, until gives up silently after ten seconds.
                until(() -> grid.getAdapter() != shown);
                return;
            }
        }
        // Reached only when no child of the group has the name, which fails the test with the
        // group index.
        fail("no " + name + " in group " + group);
    }

    /** Runs the main looper until the condition holds, ten seconds at most. */
    private static void until(BooleanSupplier condition) throws Exception {
        // Polls up to 100 times, 100 ms apart. It returns silently on timeout, so the assertion
        // after it is what fails.
        for (int waited = 0; waited < 10000 && !condition.getAsBoolean(); waited += 100)
            Launch.idle(100);
    }

    private static void tap(GridView grid, String name) {
        // The index comes from the adapter's item order. Subtracting the first visible position
        // turns it into a child index, since only visible cells are children.
        int position = names(grid).indexOf(name);
        grid.performItemClick(grid.getChildAt(position - grid.getFirstVisiblePosition()), position, 0);
    }

    /** Names of the grid's cells that show the followed mark. */
    private static List<String> marked(GridView grid) throws Exception {
        // Lets the taps' redraw run before the cells are read.
        Launch.idle(100);
        List<String> names = new ArrayList<>();
        // A cell counts as marked when its add icon holds a drawable with a positive intrinsic
        // width. Only visible children are looked at.
        for (int i = 0; i < grid.getChildCount(); i++)
            if (((ImageView) grid.getChildAt(i).findViewById(R.id.imageview_add_icon)).getDrawable().getIntrinsicWidth() > 0)
                names.add(text(grid.getChildAt(i), R.id.textview_name));
        return names;
    }

    /**
     * Reads every item of the adapter, including cells that are not on screen, by the name each
     * BaseModel gives.
     */
    private static List<String> names(GridView grid) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < grid.getCount(); i++)
            names.add(((BaseModel) grid.getItemAtPosition(i)).getName());
        return names;
    }

    /**
     * Same name list for models taken straight from a service, so the grid and the followed set
     * can be compared.
     */
    private static List<String> names(List<? extends BaseModel> models) {
        List<String> names = new ArrayList<>();
        for (BaseModel model : models)
            names.add(model.getName());
        return names;
    }

    /**
     * Throws NullPointerException when the id is not under the parent, and ClassCastException when
     * the view is not a TextView.
     */
    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /**
     * Collects text depth-first, parent before children, and only from TextViews that are shown,
     * so hidden labels never reach the order checks.
     */
    private static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view instanceof TextView && view.isShown())
            texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
        return texts;
    }

    /**
     * Checks that the expected strings appear in this order, each after the one before it, with
     * other strings allowed between them. For example, in [A, B, C, B], the expected B then B
     * finds the first B at 1, so from becomes 2. The sublist [C, B] has B at 1, so from becomes 4.
     */
    private static void assertInOrder(List<String> texts, String... expected) {
        int from = 0;
        for (String text : expected) {
            // The index is relative to the sublist, so adding it plus one to from moves the search
            // just past the match.
            int at = texts.subList(from, texts.size()).indexOf(text);
            assertTrue(text + " after " + from + " in " + texts, at >= 0);
            from += at + 1;
        }
    }
}
