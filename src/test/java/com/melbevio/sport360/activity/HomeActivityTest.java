/*
 * Robolectric tests of the home screen against the stub server, which is set up once for the
 * class. They cover the launch state on the News tab, the bottom bar ignoring a tab switch within
 * 500 ms of the previous one, drawer items starting other activities, and recreating the screen
 * after leaving it. The tests sleep 600 ms with the real clock before taps, so that each tap falls
 * outside the guard window.
 */
package com.melbevio.sport360.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.design.widget.BottomNavigationView;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;

import com.melbevio.sport360.R;
import com.melbevio.sport360.SportApp;
import com.melbevio.sport360.fragment.match.MatchesPagerFragment;
import com.melbevio.sport360.fragment.news.NewsfeedPagerFragment;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import host.Launch;

/**
 * A fixed 360x640 dp xhdpi screen keeps layouts the same on every run.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class HomeActivityTest {

    @BeforeClass
    public static void server() throws Exception {
        Launch.useStubServer();
    }

    /**
     * The content frame holds the current tab's fragment.
     */
    private static Fragment content(AppCompatActivity home) {
        return home.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    /**
     * Each tab sets the action bar title, so the title shows which tab is active.
     */
    private static String title(AppCompatActivity home) {
        return home.getSupportActionBar().getTitle().toString();
    }

    @Test
    public void launcherIntentStartsTheAppOnTheNewsTab() throws Exception {
        // An empty Intent stands for the launcher start.
        Activity activity = Launch.start(new Intent());
        Launch.idle(500);

        assertTrue(RuntimeEnvironment.getApplication() instanceof SportApp);
        assertTrue(activity instanceof HomeActivity);
        HomeActivity home = (HomeActivity) activity;
        assertTrue(content(home) instanceof NewsfeedPagerFragment);
        assertEquals(home.getString(R.string.news), title(home));
        BottomNavigationView bar = home.findViewById(R.id.bottom_nav_view);
        // On launch, the bottom bar's selection matches the News content.
        assertEquals(R.id.action_news, bar.getSelectedItemId());
        assertTrue(home.findViewById(R.id.nav_view) instanceof NavigationView);
        assertTrue(home.findViewById(R.id.drawer_layout) instanceof DrawerLayout);
    }

    @Test
    public void bottomBarSwapsTabsButIgnoresASecondTapWithin500ms() throws Exception {
        HomeActivity home = (HomeActivity) Launch.start(new Intent());
        BottomNavigationView bar = home.findViewById(R.id.bottom_nav_view);
        // Lets the 500 ms window that started at launch expire, so the next tap counts.
        Thread.sleep(600);

        // News again (its fragment is kept), then Fixtures at once: the second tap is ignored.
        bar.setSelectedItemId(R.id.action_news);
        bar.setSelectedItemId(R.id.action_fixtures);
        // Both taps came within 500 ms of each other, so the content must still be News.
        Launch.idle(100);
        assertTrue(content(home) instanceof NewsfeedPagerFragment);
        assertEquals(home.getString(R.string.news), title(home));

        // Once the window has passed, the same Fixtures tap is accepted.
        Thread.sleep(600);
        bar.setSelectedItemId(R.id.action_fixtures);
        Launch.idle(100);
        assertTrue(content(home) instanceof MatchesPagerFragment);
        assertEquals(home.getString(R.string.fixtures), title(home));
        assertEquals(R.id.action_fixtures, bar.getSelectedItemId());
    }

    @Test
    public void drawerOpensNotificationSettingsAndTheAboutPage() throws Exception {
        HomeActivity home = (HomeActivity) Launch.start(new Intent());
        Thread.sleep(600);

        NavigationView drawer = home.findViewById(R.id.nav_view);
        // Runs the drawer item's handler as a tap would.
        drawer.getMenu().performIdentifierAction(R.id.action_teams_notification, 0);
        // getNextStartedActivity takes the intent off the shadow's queue, so a later call sees
        // only newer starts.
        Intent settings = shadowOf(home).getNextStartedActivity();
        assertEquals(PreferenceActivity.class.getName(), settings.getComponent().getClassName());
        // Opening settings starts an activity but leaves the News content in place.
        assertTrue(content(home) instanceof NewsfeedPagerFragment);

        Thread.sleep(600);
        drawer.getMenu().performIdentifierAction(R.id.action_about_us, 0);
        Intent about = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, about.getAction());
        assertEquals(Uri.parse("https://www.studio.example/"), about.getData());
        // Opening the external page leaves the home activity running.
        assertFalse(home.isFinishing());
    }

    @Test
    public void recreatedAfterTheAboutPageItShowsTheNewsTabAgainWithItsPages() throws Exception {
        Launch.start(new Intent());
        // A second HomeActivity built through a controller, so the test can recreate it.
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class, new Intent()).setup();
        Launch.idle(2000);
        Thread.sleep(600);
        ((NavigationView) controller.get().findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.action_about_us, 0);
        assertEquals(Intent.ACTION_VIEW, shadowOf(controller.get()).getNextStartedActivity().getAction());

        // Destroys the instance and builds a new one from its saved state.
        controller.recreate();
        Launch.idle(2000);
        HomeActivity home = controller.get();
        // Recreation must not start the external page again.
        assertNull(shadowOf(home).getNextStartedActivity());
        assertTrue(content(home) instanceof NewsfeedPagerFragment);
        assertEquals(home.getString(R.string.news), title(home));
        ViewPager pager = home.findViewById(R.id.viewpager_categories);
        // instantiateItem followed by finishUpdate returns the pager's page fragment and commits
        // the adapter's pending transaction.
        Fragment page = (Fragment) pager.getAdapter().instantiateItem(pager, pager.getCurrentItem());
        pager.getAdapter().finishUpdate(pager);
        // The restored page must be resumed and its view attached to the pager, not left detached.
        assertTrue(page.isResumed());
        assertEquals(pager, page.getView().getParent());
    }
}
