/*
 * Backs a news list that mixes article rows with native ad rows. The constructor copies the
 * articles, rebuilds the row list with ad marker strings through setAds, and starts one
 * comment-count request per article. Each reply lands in commentCounts through
 * CommentsCountCallback and triggers a redraw. getView chooses an ad or an article row from
 * getItemViewType, and binding an article row near the end asks the listener for older articles,
 * which come back through addOldArticles. Context and listener are held softly, so their get() may
 * return null, and the click handlers catch whatever that throws.
 */
package com.melbevio.sport360.adapter.listview;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melbevio.sport360.R;
import com.melbevio.sport360.adapter.BaseSportAdapter;
import com.melbevio.sport360.model.news.Article;
import com.melbevio.sport360.util.DisqusUtil;
import com.melbevio.sport360.util.FontUtil;
import com.melbevio.sport360.util.IntentUtil;
import com.melbevio.sport360.util.ShareUtil;
import com.squareup.picasso.Picasso;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class NewsAdapter extends BaseSportAdapter {

    /**
     * View type values. Ad rows are stored as the string "1", which getItemViewType parses
     * straight into AD.
     */
    public static final int ITEM = 0;
    public static final int AD = 1;

    /**
     * Callbacks the host supplies for viewing an image, paging in older articles and opening the
     * publisher in a browser.
     */
    public interface NewsAdapterListener {
        void viewImage(Article article);
        void loadArticlesBefore(Article article);
        void openBrowser(Article article);
    }

    SoftReference<NewsAdapterListener> listenerRef;

    SoftReference<Context> contextRef;
    ArrayList<Object> items;
    LayoutInflater inflater;

    /**
     * Comment counts keyed by article IdStr and filled asynchronously by CommentsCountCallback. An
     * article with no entry yet shows no count.
     */
    HashMap<String, Integer> commentCounts = new HashMap<>();

    public NewsAdapter(Context context, List<Article> articles, NewsAdapterListener listener) {
        prepareNativeAds(context);

        this.contextRef = new SoftReference<Context>(context);
        // Copying means ad markers are never inserted into the caller's list.
        this.items = new ArrayList<Object>(articles);
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.listenerRef = new SoftReference<>(listener);
        // Runs before any row is drawn, so ad positions exist from the start.
        setAds();

        loadSubArticlesCommentsCount(articles);
    }

    private void loadSubArticlesCommentsCount(final List<Article> articles) {
        loadCommentsCount(articles);
    }

    /**
     * Issues one request per article, each with its own callback pointing back at this adapter.
     * Replies may arrive in any order, and each one only writes its own key.
     */
    private void loadCommentsCount(List<Article> articles) {
        for (Article article : articles) {
            CommentsCountCallback callback = new CommentsCountCallback();
            callback.adapter = this;
            DisqusUtil.getArticleCount(contextRef.get(), article.IdStr, callback);
        }
    }

    // Rebuilds the list with only articles, inserting an ad marker after the 2nd article and every 20 items after
    private void setAds() {
        ArrayList<Object> rows = new ArrayList<>();
        int cycle = 2;
        for (Object item : items) {
            if (item instanceof Article)
                rows.add(item);
            // Markers already in items are skipped, so calling this again places them afresh. With
            // 25 articles, the marker after article 2 goes to index 2 and cycle becomes 22. The
            // 21st article brings the size to 22, so the second marker lands at index 22, for 27
            // rows in all.
            if (rows.size() == cycle) {
                rows.add("1");
                cycle += 20;
            }
        }
        items = rows;
        notifyDataSetChanged();
    }

    /**
     * Binds one article row, reusing convertView when one is given. Typefaces are applied only
     * when a row is first inflated, since a recycled view keeps them.
     */
    protected @NonNull View getArticleView(final int position, View convertView) {
        final View view;
        if (convertView == null) {
            view = inflater.inflate(R.layout.custom_row_news_item, null, false);

            TextView
                    titleView = (TextView) view.findViewById(R.id.textview_name),
                    summaryView = (TextView) view.findViewById(R.id.textview_summary),
                    publisherNameView = (TextView) view.findViewById(R.id.textview_pub_name),
                    dateTimeView = (TextView) view.findViewById(R.id.textview_datetime);

            FontUtil.setDefaultTypeface(contextRef.get(), titleView);
            FontUtil.setDefaultTypeface(contextRef.get(), summaryView);
            FontUtil.setDefaultTypeface(contextRef.get(), publisherNameView);
            FontUtil.setDefaultTypeface(contextRef.get(), dateTimeView);

        } else {
            view = convertView;
        }

        final Article
                article = (Article) getItem(position);
        RelativeLayout
                photoLayout = (RelativeLayout) view.findViewById(R.id.relativelayout_news_photo);
        ImageView
                photoView = (ImageView) view.findViewById(R.id.imageview_logo),
                playIcon = (ImageView) view.findViewById(R.id.imageview_play_icon);
        ImageButton
                viewImageButton = (ImageButton) view.findViewById(R.id.imagebutton_view_image),
                commentsButton = (ImageButton) view.findViewById(R.id.imagebutton_comments);
        TextView
                commentsCountView = (TextView) view.findViewById(R.id.textview_comments_count);

        // Listeners are reattached on every bind because each one captures the article now at this
        // position. A recycled view would otherwise act on its previous article.
        viewImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    listenerRef.get().viewImage(article);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
        commentsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    IntentUtil.openComments(contextRef.get(), article);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });

        TextView
                titleView = (TextView) view.findViewById(R.id.textview_name),
                summaryView = (TextView) view.findViewById(R.id.textview_summary);
        ProgressBar
                textProgress = (ProgressBar) view.findViewById(R.id.progressbar_text);
        ImageView
                publisherLogo = (ImageView) view.findViewById(R.id.imageview_pub_logo);
        publisherLogo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    listenerRef.get().openBrowser(article);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
        TextView
                publisherNameView = (TextView) view.findViewById(R.id.textview_pub_name),
                dateTimeView = (TextView) view.findViewById(R.id.textview_datetime);
        ImageButton shareButton = (ImageButton) view.findViewById(R.id.imagebutton_share);
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    ShareUtil.share((Activity) contextRef.get(), article);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });

        // Poster and video URLs shorter than five characters count as absent. The photo block is
        // removed from the layout, while the play icon only turns invisible and keeps its space.
        photoLayout.setVisibility(article.PosterUrl == null || article.PosterUrl.length() < 5 ? View.GONE : View.VISIBLE);
        if (photoLayout.getVisibility() == View.VISIBLE)
            Picasso.with(contextRef.get()).load(article.PosterUrl).placeholder(R.drawable.photo_placeholder).into(photoView);
        playIcon.setVisibility(article.VideoUrl == null || article.VideoUrl.length() < 5 ? View.INVISIBLE : View.VISIBLE);
        titleView.setText(article.Title);
        // Full text is preferred, with the summary as the fallback when Text is null.
        summaryView.setText(article.Text == null ? article.Summary : article.Text);
        textProgress.setVisibility(article.isLoading() ? View.VISIBLE : View.GONE);
        Picasso.with(contextRef.get()).load(article.PublisherImgUrl).into(publisherLogo);
        publisherNameView.setText(article.PublisherName);
        dateTimeView.setText(article.getDateTime());

        // Near the end of the list: ask the listener for older articles, skipping a trailing ad marker
        if (listenerRef != null && listenerRef.get() != null && position >= items.size() - 5) {
            // This runs on every bind within the last five rows, so the listener can get the same
            // oldest article several times. setAds never puts two markers in a row, so when the
            // last row is a marker, the row before it is an article.
            try {
                Object o = items.get(items.size() - 1);
                if (!(o instanceof Article))
                    o = items.get(items.size() - 2);
                listenerRef.get().loadArticlesBefore((Article) o);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        // Only a positive count shows the badge and the highlighted icon, and then returns early.
        // Zero or a missing count falls through to the reset below, which also clears a badge left
        // on a recycled view.
        if (commentCounts.get(article.IdStr) != null){
            Integer count = commentCounts.get(article.IdStr);
            if (count > 0){
                String text = count + "";
                commentsCountView.setVisibility(View.VISIBLE);
                commentsCountView.setText(text);
                commentsCountView.setBackgroundResource(R.drawable.comments_background);
                commentsButton.setImageResource(R.drawable.ic_comments_found);
                return view;
            }
        }
        
        commentsCountView.setVisibility(View.GONE);
        commentsButton.setImageResource(R.drawable.ic_comments);

        return view;
    }

    /* public API */
    public void addNewArticles(List<Article> articles) {
        items.addAll(0, articles);
        setAds();
        loadSubArticlesCommentsCount(articles);
    }

    /**
     * Appends older articles, as in reply to loadArticlesBefore, then re-places the markers and
     * fetches counts for the new articles only.
     */
    public void addOldArticles(List<Article> articles) {
        items.addAll(articles);
        setAds();
        loadSubArticlesCommentsCount(articles);
    }

    /* override */
    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they change whenever rows are inserted before them.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Any string row is an ad marker whose text is its view type. All other rows are articles.
        Object item = getItem(position);
        if (item instanceof String)
            return Integer.parseInt((String) item);
        else
            return ITEM;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (getItemViewType(position) == AD)
            return getNativeAdView(contextRef.get(), convertView);

        return getArticleView(position, convertView);
    }

    @Override
    public int getViewTypeCount() {
        // Two types, ITEM and AD, matching the values getItemViewType returns.
        return 2;
    }
}
