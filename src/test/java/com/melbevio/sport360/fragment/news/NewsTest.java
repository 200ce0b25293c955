/*
 * Covers the News tab under Robolectric: the feed loaded on launch, paging and pull-to-refresh, an
 * article's screen with sharing and the image viewer, changes made in the sources screen, and
 * recovery after a failed load. Helpers find the current NewsfeedFragment through the category
 * ViewPager's adapter and read Article objects out of its ListView adapter by IdStr.
 * CategoryService keeps the fetched categories in a static field that outlives each test, so an
 * @After hook clears it by reflection. One test calls the same hook to stand in for a restart.
 * Expected ids, counts and titles come from the stub server's news data.
 */
package com.melbevio.sport360.fragment.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.Instrumentation;
import android.content.Context;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.melbevio.sport360.R;
import com.melbevio.sport360.activity.ContainerActivity;
import com.melbevio.sport360.adapter.pager.NewsfeedPagerAdapter;
import com.melbevio.sport360.model.news.Article;
import com.melbevio.sport360.model.news.Channel;
import com.melbevio.sport360.service.news.CategoryService;
import com.melbevio.sport360.service.news.response.CategoryResponse;
import com.melbevio.sport360.util.DateTimeUtil;
import com.squareup.okhttp.ConnectionPool;
import com.squareup.picasso.Picasso;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

import host.Launch;

/**
 * The News tab as a new user meets it, against the stub server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class NewsTest {

    @BeforeClass
    public static void useStubServer() throws Exception {
        Launch.useStubServer();
    }

    @After
    public void forgetSavedCategories() throws Exception {
        // A new process starts without the categories CategoryService keeps in memory.
        Field saved = CategoryService.class.getDeclaredField("mCategoryResponse");
        saved.setAccessible(true);
        saved.set(null, null);
    }

    private static Activity home() throws Exception {
        Activity home = Launch.start(new Intent());
        // Callers expect the categories, the tabs and the first feed page to be in place after
        // this idle.
        Launch.idle(3000);
        return home;
    }

    private static TabLayout tabs(Activity home) {
        return home.findViewById(R.id.tablayout_categories);
    }

    private static NewsfeedFragment feed(Activity home) {
        ViewPager pager = home.findViewById(R.id.viewpager_categories);
        // The fragment is whatever NewsfeedPagerAdapter.getItem returns for the selected tab;
        // list() then needs that fragment's view to exist.
        return (NewsfeedFragment) ((NewsfeedPagerAdapter) pager.getAdapter()).getItem(pager.getCurrentItem());
    }

    private static ListView list(Activity home) {
        return feed(home).getView().findViewById(R.id.listview_news);
    }

    private static List<Article> articles(ListView list) {
        // Keeps only Article items, so items of other types stay out of the counts.
        List<Article> articles = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            if (list.getAdapter().getItem(i) instanceof Article)
                articles.add((Article) list.getAdapter().getItem(i));
        return articles;
    }

    /**
     * Returns the adapter position, not a child index; callers subtract getFirstVisiblePosition
     * when they need the row on screen.
     */
    private static int position(ListView list, String idStr) {
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            if (list.getAdapter().getItem(i) instanceof Article && ((Article) list.getAdapter().getItem(i)).IdStr.equals(idStr))
                return i;
        throw new AssertionError("no article " + idStr);
    }

    private static List<String> tabNames(TabLayout tabs) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < tabs.getTabCount(); i++)
            names.add(((TextView) tabs.getTabAt(i).getCustomView().findViewById(R.id.textview_name)).getText().toString());
        return names;
    }

    /** Taps the article's row and returns the article screen it opens. */
    private static Activity openArticle(Activity home, String idStr) {
        ListView list = list(home);
        int position = position(list, idStr);
        // The position is passed as both position and id; the click listener receives a null view.
        list.performItemClick(null, position, position);
        return Launch.shown(home);
    }

    @Test
    public void feedShowsOneTabPerFollowedCategoryNewestFirst() throws Exception {
        Activity home = home();
        // The three tab names must appear in this order.
        assertEquals(List.of("الكل", "مصر", "السعودية"), tabNames(tabs(home)));
        List<Article> articles = articles(list(home));
        assertEquals(20, articles.size());
        assertEquals("5035", articles.get(0).IdStr);
        for (int i = 1; i < articles.size(); i++) {
            assertTrue(List.of(11, 12, 13).contains(articles.get(i).ChannelId));
            // after() is strict, so two articles with the same PubDate would fail the newest-first
            // check.
            assertTrue(DateTimeUtil.dateFromUTC(articles.get(i - 1).PubDate).after(DateTimeUtil.dateFromUTC(articles.get(i).PubDate)));
        }
    }

    @Test
    public void commentCountsReachTheRows() throws Exception {
        Activity home = home();
        ListView list = list(home);
        // Subtracting the first visible position maps the adapter position to a child index, so
        // article 5035 must be on screen.
        TextView count = list.getChildAt(position(list, "5035") - list.getFirstVisiblePosition()).findViewById(R.id.textview_comments_count);
        assertEquals(View.VISIBLE, count.getVisibility());
        assertEquals("7", count.getText().toString());
    }

    @Test
    public void scrollingToTheEndLoadsTheOlderPage() throws Exception {
        Activity home = home();
        ListView list = list(home);
        // Selecting the last row triggers the next page: the first 20 articles plus 5 older ones
        // make 25, ending with 5001.
        list.setSelection(list.getAdapter().getCount() - 1);
        Launch.idle(2000);
        List<Article> articles = articles(list);
        assertEquals(25, articles.size());
        assertEquals("5001", articles.get(24).IdStr);
    }

    @Test
    public void pullToRefreshReloads() throws Exception {
        Activity home = home();
        ListView list = list(home);
        // The adapter reference is kept to show that the refresh installs a new adapter rather
        // than updating the old one.
        Object before = list.getAdapter();
        SwipeRefreshLayout swipe = feed(home).getView().findViewById(R.id.swiperefreshlayout_news);
        long t = System.currentTimeMillis();
        // A synthetic 800 px drag: down at y=100, moves in 20 px steps from 120 to 900, then up at
        // 900.
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        for (int y = 120; y <= 900; y += 20)
            swipe.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 900, 0));
        // Robolectric draws no frames: end the spinner's animation as the frame after it would.
        Method animationEnd = View.class.getDeclaredMethod("onAnimationEnd");
        animationEnd.setAccessible(true);
        // The spinner is whichever of the first two children is not the list.
        animationEnd.invoke(swipe.getChildAt(swipe.getChildAt(0) == list ? 1 : 0));
        Launch.idle(2000);
        // The reload replaces the adapter and shows the first page of 20 again.
        assertTrue(list.getAdapter() != before);
        assertEquals(20, articles(list).size());
    }

    @Test
    public void anArticleWithAnEmptyPosterUrlShowsNoPhoto() throws Exception {
        ListView list = list(home());
        int position = position(list, "5017");
        ((Article) list.getAdapter().getItem(position)).PosterUrl = "";
        View row = list.getAdapter().getView(position, null, list);
        assertEquals(View.GONE, row.findViewById(R.id.relativelayout_news_photo).getVisibility());
        // The title must still show while the photo area is hidden.
        assertEquals("نجوم القاهرة يتأهل إلى النهائي بركلات الترجيح", ((TextView) row.findViewById(R.id.textview_name)).getText().toString());
    }

    @Test
    public void aChannelMissingFromTheSavedCategoriesLeavesTheOthersTheirSavedStatus() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        CategoryService service = CategoryService.getInstance();
        CategoryResponse saved = Launch.await(cb -> service.getCategories(app, cb));
        // Channel 11 is new to the saved copy, which unfollowed channel 12.
        List<Channel> channels = saved.getCategories().get(0).Channels.ALL;
        // After the remove, index 0 is channel 12, so the -1 status lands on it before the
        // filtered copy is saved, and the save must report success.
        channels.remove(0);
        channels.get(0).status = -1;
        assertTrue(service.saveFilteredCategories(app, saved));

        // A second fetch combines server data with the saved copy: channel 11 returns with status
        // 0, while 12 keeps its saved -1.
        CategoryResponse fresh = Launch.await(cb -> service.getCategories(app, cb));
        List<Channel> all = fresh.getCategories().get(0).Channels.ALL;
        assertEquals(11, all.get(0).Id);
        assertEquals(0, all.get(0).status);
        assertEquals(12, all.get(1).Id);
        assertEquals(-1, all.get(1).status);
    }

    @Test
    public void tappingAnArticleShowsItsFullText() throws Exception {
        Activity article = openArticle(home(), "5017");
        // The exact class is compared, so a subclass of ContainerActivity would fail.
        assertEquals(ContainerActivity.class, article.getClass());
        TextView text = article.findViewById(R.id.textview_summary);
        assertTrue(text.getText().toString().startsWith("بلغ نجوم القاهرة نهائي"));
    }

    @Test
    public void shareOffersAChooserWithTitleAndLink() throws Exception {
        Activity article = openArticle(home(), "5017");
        article.findViewById(R.id.imagebutton_share).performClick();
        // The first share tap only asks for storage permission; the grant below and a second tap
        // perform the share.
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(article).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(article.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The poster is fetched again, and a garbage collection runs while it loads.
        Picasso.with(article).invalidate("http://img.example/news/5017.png");
        article.findViewById(R.id.imagebutton_share).performClick();
        System.gc();
        Thread.sleep(100);
        System.gc();
        Launch.idle(2000);
        Intent chooser = shadowOf(article).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the real share intent in EXTRA_INTENT; that intent's text must start
        // with the title and end with the article link.
        String text = chooser.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text, text.startsWith("نجوم القاهرة يتأهل إلى النهائي بركلات الترجيح"));
        assertTrue(text, text.endsWith("http://news-portal.example/a/5017"));
    }

    @Test
    public void thePosterOpensTheImageViewer() throws Exception {
        Activity article = openArticle(home(), "5017");
        article.findViewById(R.id.imageview_logo).performClick();
        // ShadowDialog gives back the most recently created dialog, which must be the viewer,
        // showing and titled with the article.
        Dialog viewer = ShadowDialog.getLatestDialog();
        assertTrue(viewer.isShowing());
        assertEquals("نجوم القاهرة يتأهل إلى النهائي بركلات الترجيح",
                ((TextView) viewer.findViewById(R.id.textview_title)).getText().toString());
    }

    @Test
    public void unfollowingACategoryInSourcesRemovesItsTabAfterARestartToo() throws Exception {
        Instrumentation android = InstrumentationRegistry.getInstrumentation();
        Activity home = home();
        shadowOf(home).clickMenuItem(R.id.action_add_items);
        // Pausing home by hand gives it the lifecycle step that starting the sources screen would
        // bring.
        android.callActivityOnPause(home);
        Activity sources = Launch.shown(home);
        ExpandableListView groups = sources.findViewById(R.id.expandablelistview_sources);
        groups.expandGroup(1);
        Launch.idle(500);
        // Egypt's one followed channel is the first child.
        groups.getChildAt(2 - groups.getFirstVisiblePosition()).performClick();
        // Back, then pause sources and resume home, so home's onResume sees the changed following
        // and rebuilds its tabs.
        sources.onBackPressed();
        android.callActivityOnPause(sources);
        android.callActivityOnResume(home);
        Launch.idle(3000);
        assertEquals(List.of("الكل", "السعودية"), tabNames(tabs(home)));

        // Clearing the in-memory categories and starting a new home shows the unfollow was
        // persisted, not only kept in memory.
        forgetSavedCategories();
        assertEquals(List.of("الكل", "السعودية"), tabNames(tabs(home())));
    }

    @Test
    public void withTheServerUnreachableTheFeedShowsTheErrorViewWithRetry() throws Exception {
        String port = System.getProperty("http.proxyPort");
        // The same closed-port proxy trick as in the match tests makes the first load fail; the
        // finally block restores the stub server's port before the retry.
        try (ServerSocket closed = new ServerSocket(0)) {
            System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
        }
        Activity home;
        try {
            ConnectionPool.getDefault().evictAll();
            home = home();
        } finally {
            System.setProperty("http.proxyPort", port);
        }
        View error = home.findViewById(R.id.customview_error_with_retry);
        assertEquals(View.VISIBLE, error.getVisibility());
        error.findViewById(R.id.button_error_retry).performClick();
        Launch.idle(3000);
        assertEquals(View.GONE, error.getVisibility());
        // After the retry the feed is complete: three category tabs and a list adapter on the
        // current page.
        assertEquals(3, tabs(home).getTabCount());
        assertNotNull(list(home).getAdapter());
    }
}
