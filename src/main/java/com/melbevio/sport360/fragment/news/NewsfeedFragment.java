/*
 * Shows a paged news feed for a list of channel IDs, with pull-to-refresh, a floating refresh
 * button and endless loading of older articles. The private loadData(afterId, beforeId) is the one
 * path to ArticlesService. Both IDs null means a full reload that builds a new NewsAdapter, only
 * afterId appends newer articles, and beforeId appends older ones. A loading flag, shared with the
 * refresh controls through setLoading, allows only one request at a time. The public loadData
 * drops the adapter, cancels any running request and starts a full reload. Item clicks open an
 * article, a browser, a YouTube video or an image viewer, depending on which fields the article
 * has.
 */
package com.melbevio.sport360.fragment.news;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.melbevio.sport360.R;
import com.melbevio.sport360.adapter.listview.NewsAdapter;
import com.melbevio.sport360.fragment.BaseFragment;
import com.melbevio.sport360.model.news.Article;
import com.melbevio.sport360.service.net.HttpClient;
import com.melbevio.sport360.service.net.HttpClientCallBack;
import com.melbevio.sport360.service.news.ArticlesService;
import com.melbevio.sport360.service.news.response.ArticlesResponse;
import com.melbevio.sport360.util.ImageUtil;
import com.melbevio.sport360.util.IntentUtil;
import com.melbevio.sport360.util.ShareUtil;
import com.melbevio.sport360.util.YoutubeUtil;

import java.util.ArrayList;

public class NewsfeedFragment extends BaseFragment implements NewsAdapter.NewsAdapterListener {
    NewsAdapter newsAdapter;
    /**
     * Holds only the most recent page response, not the whole feed; the paging check and
     * renderData both read it.
     */
    ArticlesResponse articlesResponse;
    SwipeRefreshLayout swipeRefreshLayout;
    FloatingActionButton refreshButton;
    private ArrayList<Integer> channelsIds;
    /**
     * True while a request is in flight; loadData(afterId, beforeId) returns at once while it is
     * set.
     */
    private boolean loading = false;

    private void addNewArticles() {
        try {
            newsAdapter.addNewArticles(articlesResponse.getArticles());
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void addOldArticles() {
        try {
            newsAdapter.addOldArticles(articlesResponse.getArticles());
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void loadData(final String afterId, final String beforeId) throws Exception {
        if (isLoading()) return;
        // The full-screen loading view appears only on the first load or a full reload, so paging
        // keeps the list visible.
        if (articlesResponse == null || (afterId == null && beforeId == null)) showLoadingView();
        setLoading(true);
        // The tag is kept so the public loadData can cancel this request before starting a new
        // one.
        mRequestTag = ArticlesService.getInstance().getArticles(getChannelsIds(), afterId, beforeId, false, new HttpClientCallBack<ArticlesResponse>() {
            @Override
            public void onFailure(Exception e) {
                // Only a failed full reload shows the error view; a failed page fetch just clears
                // the loading flag.
                if (afterId == null && beforeId == null) showErrorView();
                try {
                    // The flag is cleared through container.post because setLoading changes views
                    // and must run on the UI thread.
                    container.post(new Runnable() {
                        @Override
                        public void run() {
                            setLoading(false);
                        }
                    });
                }
                catch (Exception e1) {
                    e1.printStackTrace();
                }
            }

            @Override
            public void onSuccess(ArticlesResponse response) {
                try {
                    articlesResponse = response;
                    // An empty response counts as "no data" only while the list is empty or not
                    // built yet; an empty page after existing articles still reaches the posted
                    // branch and is passed to the adapter.
                    if ((newsAdapter != null && newsAdapter.getCount() == 0) || newsAdapter == null) {
                        if (response.getSize() == 0) {
                            showNoDataErrorView();
                            setLoading(false);
                            return;
                        }
                    }
                    container.post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // The ID pair picks the action: both null renders a fresh list,
                                // only afterId adds newer articles, and any beforeId adds older
                                // ones.
                                if (afterId == null && beforeId == null) renderData();
                                else if (beforeId == null) addNewArticles();
                                else addOldArticles();
                            }
                            catch (Exception e) {
                                showErrorView();
                            }
                            finally {
                                // In finally, so the flag is cleared even when rendering or adding
                                // throws.
                                setLoading(false);
                            }
                        }
                    });
                }
                catch (Exception e) {
                    showErrorView();
                    e.printStackTrace();
                    setLoading(false);
                }
            }
        });
    }

    /**
     * Returns this so several channel IDs can be added in one chained call before loading.
     */
    public NewsfeedFragment addChannelsId(int id) {
        getChannelsIds().add(id);
        return this;
    }

    /**
     * Created lazily, so add and get work before any list has been set.
     */
    public ArrayList<Integer> getChannelsIds() {
        if (channelsIds == null) channelsIds = new ArrayList<>();
        return channelsIds;
    }

    @Override
    public void hideViewsForLoading() {
        try {
            if (listView != null) listView.setVisibility(View.INVISIBLE);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean isLoading() {
        return loading;
    }

    @Override
    public void loadArticlesBefore(Article article) {
        try {
            // Older articles are requested only when the last page held exactly 20 articles; a
            // shorter page, such as 12, stops further paging. The given article's IdStr is the
            // boundary.
            if (articlesResponse != null && articlesResponse.getSize() == 20) loadData(null, article.IdStr);
        }
        catch (Exception e) {
            e.printStackTrace();
            setLoading(false);
        }
    }

    @Override
    public void loadData() {
        try {
            newsAdapter = null;
            // The list adapter and stored response are cleared so renderData builds a new adapter
            // from the response that comes back.
            listView.setAdapter(null);
            articlesResponse = null;
            // A page request still running is dropped, so that this load is not skipped.
            HttpClient.cancelRequest(mRequestTag);
            // The flag is cleared after the cancel, or the full load below would return early
            // behind a request that was just dropped.
            setLoading(false);
            loadData(null, null);
        }
        catch (Exception e) {
            e.printStackTrace();
            showErrorView();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fresco is initialized with this fragment's context each time the fragment is created.
        Fresco.initialize(getContext());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Views and listeners are set up only once; later calls return the cached container.
        if (this.container == null) {
            this.container = (ViewGroup) inflater.inflate(R.layout.fragment_news, container, false);
            listView = (ListView) this.container.findViewById(R.id.listview_news);
            newsAdapter = null;
            swipeRefreshLayout = (SwipeRefreshLayout) this.container.findViewById(R.id.swiperefreshlayout_news);
            // A swipe and a tap on the floating button both start the same full reload.
            swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    loadData();
                }
            });
            refreshButton = (FloatingActionButton) this.container.findViewById(R.id.floatingactionbutton_refresh);
            refreshButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loadData();
                }
            });
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    try {
                        // Only article rows react to clicks.
                        if (newsAdapter.getItemViewType(position) == NewsAdapter.ITEM) {
                            Article article = (Article) newsAdapter.getItem(position);
                            // Without a video: a summary opens the article screen; with no summary
                            // and no source URL, a poster opens the image viewer, otherwise the
                            // article screen; with a source URL, the browser opens.
                            if (article.VideoUrl == null) {
                                if (article.Summary != null) IntentUtil.openArticle(getAppCompatActivity(), article);
                                else if (article.Url == null) {
                                    if (article.PosterUrl != null) viewImage(article);
                                    else IntentUtil.openArticle(getAppCompatActivity(), article);
                                }
                                else IntentUtil.openBrowser(getAppCompatActivity(), article.Url);
                            }
                            else {
                                // A video URL with a recognizable YouTube ID plays in the YouTube
                                // intent; otherwise the article's source URL is opened in the
                                // browser.
                                String videoId = YoutubeUtil.getYoutubeId(article.VideoUrl);
                                if (videoId != null) IntentUtil.watchYoutubeVideo(getAppCompatActivity(), article.VideoUrl, videoId);
                                else IntentUtil.openBrowser(getAppCompatActivity(), article.Url);
                            }
                        }
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
        return this.container;
    }

    @Override
    public void onDestroyView() {
        // The loading flag is cleared before the view goes away, so a request started later is not
        // skipped.
        setLoading(false);
        super.onDestroyView();
    }

    @Override
    public void openBrowser(Article article) {
        // With no source URL, a short toast is shown instead of a browser.
        if (article.Url != null) IntentUtil.openBrowser(getAppCompatActivity(), article.Url);
        else Toast.makeText(getContext(), R.string.no_source_url, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void renderData() {
        try {
            super.renderData();
            // An existing adapter is kept as is; with no adapter and no response yet, a full load
            // starts instead.
            if (newsAdapter == null) {
                if (articlesResponse != null) {
                    newsAdapter = new NewsAdapter(getAppCompatActivity(), articlesResponse.getArticles(), this);
                    listView.setAdapter(newsAdapter);
                }
                else loadData();
            }
        }
        catch (Exception e) {
            e.printStackTrace();
            showErrorView();
        }
    }

    @Override
    public void retryAgain() {
        loadData();
    }

    public NewsfeedFragment setChannelsIds(ArrayList<Integer> channelsIds) {
        this.channelsIds = channelsIds;
        return this;
    }

    /**
     * The swipe spinner is always stopped, and the floating refresh button is hidden while
     * loading. It uses views bound in onCreateView, so it relies on that having run.
     */
    public void setLoading(boolean loading) {
        this.loading = loading;
        swipeRefreshLayout.setRefreshing(false);
        refreshButton.setVisibility(loading ? View.INVISIBLE : View.VISIBLE);
    }

    @Override
    public void showViewsForLoading() {
        try {
            if (listView != null) listView.setVisibility(View.VISIBLE);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void viewImage(Article article) {
        try {
            // The gallery holds every article in the adapter that has a poster, in list order, so
            // the viewer can swipe through all of them.
            ArrayList<String> urls = new ArrayList<>();
            ArrayList<String> names = new ArrayList<>();
            ArrayList<String> sharingUrls = new ArrayList<>();
            for (int i = 0; i < newsAdapter.getCount(); i++) {
                if (newsAdapter.getItem(i) instanceof Article) {
                    Article item = (Article) newsAdapter.getItem(i);
                    if (item.PosterUrl != null) {
                        names.add(item.Title);
                        urls.add(item.PosterUrl);
                        sharingUrls.add(ShareUtil.getArticleSharingUrl(item));
                    }
                }
            }
            // The start index is the first match of this article's poster URL; for example, with
            // rows A (poster), B (none) and C (poster), the URLs are A and C, and clicking C
            // starts at 1.
            ImageUtil.showImage(getActivity(), names, urls, sharingUrls, urls.indexOf(article.PosterUrl));
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }
}
