/*
 * Robolectric tests that open the app's video screens and check what they show: each Videos tab,
 * pull to refresh, a tap into YoutubeActivity, a team profile's Videos and Twitter segments, and a
 * match video played in a VideoView. Each test launches the home screen, or a match or team
 * profile, through Launch, and waits with the generic until. That until polls a supplier every 50
 * ms and fails with an AssertionError after ten seconds. The videoList, rows and title helpers
 * find the YoutubeFragment for a tab and read the title of each of its rows.
 */
package com.melbevio.sport360.fragment.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.melbevio.sport360.R;
import com.melbevio.sport360.activity.YoutubeActivity;
import com.melbevio.sport360.model.Team;
import com.melbevio.sport360.model.Youtube;
import com.melbevio.sport360.service.net.HttpClientCallBack;
import com.melbevio.sport360.service.sport.TeamService;
import com.melbevio.sport360.service.sport.response.TeamResponse;
import com.melbevio.sport360.util.IntentUtil;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

import host.Launch;

/**
 * Issue 11, as a new user meets it against the stub server: the Videos tabs, pull to refresh, the
 * YouTube player, a team's Videos and Twitter tabs and a match video played in the app.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class VideosTest {

    /**
     * Runs once before any test so every launch below goes through Launch's stub server setting.
     */
    @BeforeClass
    public static void server() throws Exception {
        Launch.useStubServer();
    }

    @Test
    public void eachVideosTabListsItsVideosWithTitleAndThumbnail() throws Exception {
        AppCompatActivity home = videosTab();
        // The first tab's required text is empty, and every title contains the empty string, so
        // tab 0 only needs rows. Tabs 1 and 2 each require their word in every title.
        String[] mustHold = {"", "ملخص", "مباشر"};
        for (int filter = 0; filter < 3; filter++) {
            ((TabLayout) home.findViewById(R.id.tablayout_videos)).getTabAt(filter).select();
            ListView list = videoList(home, filter);
            List<View> rows = rows(list);
            assertTrue("tab " + filter, rows.size() > 0);
            for (View row : rows)
                assertTrue(title(row), title(row).contains(mustHold[filter]));
            ImageView thumbnail = rows.get(0).findViewById(R.id.imageview_main);
            // The first row's thumbnail must end up as a BitmapDrawable with a 48 px wide bitmap.
            // The wait fails after ten seconds if it never does.
            until(() -> ((BitmapDrawable) thumbnail.getDrawable()).getBitmap().getWidth() == 48);
        }
    }

    @Test
    public void pullToRefreshReloadsTheVideos() throws Exception {
        AppCompatActivity home = videosTab();
        ListView list = videoList(home, 0);
        Object before = list.getAdapter();
        SwipeRefreshLayout refresh = home.findViewById(R.id.swiperefreshlayout_videos);
        // All events share one down time. The drag goes from y 10 to y 900 in 30 moves of 30 px,
        // then lifts at y 900, far enough to pass the layout's refresh threshold.
        long down = SystemClock.uptimeMillis();
        float x = refresh.getWidth() / 2f;
        refresh.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, 10, 0));
        for (int y = 30; y <= 900; y += 30)
            refresh.dispatchTouchEvent(MotionEvent.obtain(down, down + y, MotionEvent.ACTION_MOVE, x, y, 0));
        refresh.dispatchTouchEvent(MotionEvent.obtain(down, down + 950, MotionEvent.ACTION_UP, x, 900, 0));
        // The spinner asks for the refresh when its view's animation ends, which a phone tells the
        // view as it draws it; nothing draws here, so the test tells it.
        Launch.idle(500);
        // onAnimationEnd is not public on View, so reflection calls it on each ImageView child of
        // the refresh layout, which is where the spinner sits.
        Method animationEnd = View.class.getDeclaredMethod("onAnimationEnd");
        animationEnd.setAccessible(true);
        for (int i = 0; i < refresh.getChildCount(); i++)
            if (refresh.getChildAt(i) instanceof ImageView) animationEnd.invoke(refresh.getChildAt(i));
        // The refresh counts as done only when the list holds a new, non-null adapter that has
        // produced rows.
        until(() -> list.getAdapter() != null && list.getAdapter() != before && rows(list).size() > 0);
        assertFalse(refresh.isRefreshing());
    }

    @Test
    public void tappingAVideoPlaysItInYoutubeActivity() throws Exception {
        AppCompatActivity home = videosTab();
        ListView list = videoList(home, 0);
        // The first adapter item is read before the click so its video id can be checked against
        // the extra and the player's log.
        Youtube video = (Youtube) list.getAdapter().getItem(0);
        list.performItemClick(list.getChildAt(0), 0, 0);
        Activity player = Launch.shown(home);
        assertTrue(player instanceof YoutubeActivity);
        assertEquals(video.getVideoId(), player.getIntent().getStringExtra("VIDEO_ID"));
        // Playback is checked through the log lines written under the YouTubePlayer tag, which
        // need a loaded line and a started line naming this video id.
        List<String> log = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("YouTubePlayer"))
            log.add(item.msg);
        assertTrue(log.toString(), log.contains("loaded " + video.getVideoId()));
        assertTrue(log.toString(), log.contains("started " + video.getVideoId()));
    }

    @Test
    public void aTeamsVideosTabSearchesWithTheTeamsName() throws Exception {
        // Child 2 of the profile's segmented control is the segment whose list is listview_videos.
        Activity profile = teamProfile(101);
        ((ViewGroup) profile.findViewById(R.id.segmentedcontrol_options)).getChildAt(2).performClick();
        ListView list = until(() -> profile.findViewById(R.id.listview_videos));
        until(() -> rows(list).size() > 0);
        for (View row : rows(list))
            assertTrue(title(row), title(row).contains("نادي النيل"));
    }

    @Test
    public void aTeamsTwitterTabShowsItsListOrNoData() throws Exception {
        Activity profile = teamProfile(101);
        RecyclerView tweets = profile.findViewById(R.id.recyclerview_twitter);
        // Waits on both visibility and the child count, since the list can be visible before its
        // three rows are laid out.
        until(() -> tweets.getVisibility() == View.VISIBLE && tweets.getChildCount() == 3);
        ViewGroup first = (ViewGroup) tweets.getChildAt(0);
        assertEquals("بداية الشوط الثاني، هيا يا نيل!", ((TextView) first.getChildAt(1)).getText().toString());

        Activity other = teamProfile(102);
        TextView message = other.findViewById(R.id.textview_error_message);
        until(() -> ((View) other.findViewById(R.id.customview_error_with_retry)).getVisibility() == View.VISIBLE);
        assertEquals(other.getString(R.string.no_data), message.getText().toString());
    }

    @Test
    public void aMatchVideoWithScrapedSourcesPlaysInVideoView() throws Exception {
        // Starting the launcher with a matchid extra leads to the match screen, which Launch.shown
        // returns. Tab 4 of that screen holds the match's video list.
        Intent push = new Intent().putExtra("matchid", "3107");
        AppCompatActivity match = (AppCompatActivity) Launch.shown(Launch.start(push));
        ((TabLayout) match.findViewById(R.id.tablayout)).getTabAt(4).select();
        RecyclerView videos = until(() -> match.findViewById(R.id.recyclerview_videos));
        // Waits until the first row's title starts with the expected summary title, not just for
        // any row.
        until(() -> videos.getChildCount() > 0 && title(videos.getChildAt(0)).startsWith("ملخص 1"));
        videos.getChildAt(0).performClick();
        VideoView video = until(() -> match.findViewById(R.id.videoview));
        String source = "http://img.example/videos/3107.mp4";
        assertEquals(source, shadowOf(video).getVideoURIString());
        View loading = ((View) video.getParent()).findViewById(R.id.customview_loading);
        // The loading view stays visible from setting the source until the prepared callback runs.
        assertEquals(View.VISIBLE, loading.getVisibility());

        // The media framework prepares the source and tells the screen.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(source), new ShadowMediaPlayer.MediaInfo(60000, 0));
        MediaPlayer media = new MediaPlayer();
        media.setDataSource(source);
        media.prepare();
        // The VideoView's own prepared listener is called directly with the prepared player. The
        // asserts then show that it starts playback and hides the loading view.
        shadowOf(video).getOnPreparedListener().onPrepared(media);
        assertTrue(media.isPlaying());
        assertEquals(View.GONE, loading.getVisibility());
    }

    private static AppCompatActivity videosTab() throws Exception {
        // Each call starts a fresh launcher activity and returns it once the Videos tab layout
        // exists.
        Activity home = Launch.start(new Intent());
        // The home screen takes no second tab switch within half a second.
        Launch.idle(600);
        home.findViewById(R.id.action_videos).performClick();
        until(() -> home.findViewById(R.id.tablayout_videos));
        return (AppCompatActivity) home;
    }

    private static ListView videoList(AppCompatActivity home, int filter) throws Exception {
        // Looks among the child fragments of the fragment in content_frame for the YoutubeFragment
        // whose filter matches and whose view exists, polling until one appears.
        YoutubeFragment fragment = until(() -> {
            for (Fragment f : home.getSupportFragmentManager().findFragmentById(R.id.content_frame).getChildFragmentManager().getFragments())
                if (f instanceof YoutubeFragment && ((YoutubeFragment) f).getFilter() == filter && f.getView() != null)
                    return (YoutubeFragment) f;
            return null;
        });
        ListView list = fragment.getView().findViewById(R.id.listview_videos);
        until(() -> rows(list).size() > 0);
        return list;
    }

    private static Activity teamProfile(long teamId) throws Exception {
        // Turns the service callback into a future so the test can block until the team arrives.
        // get throws ExecutionException on failure and TimeoutException after ten seconds.
        CompletableFuture<Team> team = new CompletableFuture<>();
        TeamService.getInstance().getTeams(teamId, -1, -1, 0, -1, new HttpClientCallBack<TeamResponse>() {
            @Override
            public void onSuccess(TeamResponse response) {
                team.complete((Team) response.getItem(0));
            }

            @Override
            public void onFailure(Exception e) {
                team.completeExceptionally(e);
            }
        });
        Activity home = Launch.start(new Intent());
        // Opens the team profile from a fresh home activity with the fetched team and returns the
        // activity that this starts.
        IntentUtil.openTeamInfo(home, team.get(10, TimeUnit.SECONDS));
        return Launch.shown(home);
    }

    /**
     * Only visible children holding textview_name count as video rows, so any other child of the
     * list is left out.
     */
    private static List<View> rows(ListView list) {
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++)
            if (list.getChildAt(i).findViewById(R.id.textview_name) != null)
                rows.add(list.getChildAt(i));
        return rows;
    }

    private static String title(View row) {
        return ((TextView) row.findViewById(R.id.textview_name)).getText().toString();
    }

    private static void until(BooleanSupplier condition) throws Exception {
        // A false result is mapped to null, so the generic until keeps polling until the condition
        // is true.
        until(() -> condition.getAsBoolean() ? true : null);
    }

    /** Runs the main looper until the supplier gives a value (10 s at most). */
    private static <T> T until(Supplier<T> value) throws Exception {
        // Polls up to 200 times, 50 ms apart, and returns the first non-null value. It throws
        // rather than returning on timeout, unlike the until in the teams tests.
        for (int waited = 0; waited < 10000; waited += 50) {
            T result = value.get();
            if (result != null)
                return result;
            Launch.idle(50);
        }
        throw new AssertionError("not reached in 10 s");
    }
}
