/*
 * Shows one news article: poster or publisher image, title, body text, publisher details, a banner
 * ad, and buttons for sharing, comments and opening the source page. setArticle must be called
 * before the view is created, because onCreateView calls initContentView, which reads the article
 * to build the views and then fills them. loadData shows the article at once when it has no
 * summary. Otherwise it fetches the full text by the article's IdStr, writes that text into the
 * same Article object and renders again on the UI thread. A comment count fetched through
 * DisqusUtil updates the comments badge when it arrives.
 */
package com.melbevio.sport360.fragment.news;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.CollapsingToolbarLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melbevio.sport360.R;
import com.melbevio.sport360.fragment.BaseFragment;
import com.melbevio.sport360.model.news.Article;
import com.melbevio.sport360.service.net.HttpClientCallBack;
import com.melbevio.sport360.service.news.ArticleService;
import com.melbevio.sport360.service.news.response.ArticleResponse;
import com.melbevio.sport360.util.AdUtil;
import com.melbevio.sport360.util.DisqusUtil;
import com.melbevio.sport360.util.FontUtil;
import com.melbevio.sport360.util.ImageUtil;
import com.melbevio.sport360.util.IntentUtil;
import com.melbevio.sport360.util.ShareUtil;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class ArticleFragment extends BaseFragment {
    /**
     * The view fields below are filled once by initContentView and reused by fillData on every
     * render.
     */
    Button openBrowserButton;
    RelativeLayout newsPhotoContainer;
    LinearLayout headerLayout;
    LinearLayout adContainer;
    ImageView posterImage;
    ImageView playIcon;
    TextView titleText;
    TextView summaryText;
    TextView summaryPart2Text;
    ImageView publisherLogo;
    TextView publisherNameText;
    TextView dateTimeText;
    ImageButton shareButton;
    View contentContainer;
    /**
     * Holds the WebView that DisqusUtil returns while the count lookup is pending; the callback
     * clears it once the count arrives.
     */
    WebView commentCountView;
    private Article mArticle;

    /**
     * Copies the current article's fields into the already-bound views. It runs both from
     * initContentView and from renderData, so after the full text arrives it runs again and the
     * body text is replaced.
     */
    private void fillData() {
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    ShareUtil.share((Activity) getContext(), getArticle());
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // The poster image falls back in order: the poster URL, then the publisher image, and the
        // view is hidden only when both are null.
        if (getArticle().PosterUrl != null) {
            Picasso.with(getContext()).load(getArticle().PosterUrl)
                    .placeholder(R.drawable.photo_placeholder).into(posterImage);
        }
        else if (getArticle().PublisherImgUrl == null) posterImage.setVisibility(View.GONE);
        else Picasso.with(getContext()).load(getArticle().PublisherImgUrl)
                    .placeholder(R.drawable.photo_placeholder).into(posterImage);

        // A video URL shorter than five characters is treated as no video, so the play icon is
        // hidden.
        playIcon.setVisibility(getArticle().VideoUrl != null && getArticle().VideoUrl.length() >= 5 ? View.VISIBLE : View.GONE);

        titleText.setText(getArticle().Title);

        // The full Text wins over the Summary; only when Text is null is the summary shown and the
        // second summary field cleared.
        if (getArticle().Text != null) {
            summaryText.setText(getArticle().Text);
        }
        else {
            summaryText.setText(getArticle().Summary);
            summaryPart2Text.setText("");
        }

        Picasso.with(getContext()).load(getArticle().PublisherImgUrl).into(publisherLogo);
        publisherNameText.setText(getArticle().PublisherName);
        dateTimeText.setText(getArticle().getDateTime());
    }

    /**
     * Binds the views and wires the click listeners only on the first call, when contentContainer
     * is still null; every call then refills the data. The poster and ad container are looked up
     * in the whole container, the rest inside contentContainer.
     */
    protected View initContentView() {
        if (contentContainer == null) {
            contentContainer = container.findViewById(R.id.linearlayout_container);
            headerLayout = (LinearLayout) contentContainer.findViewById(R.id.linearlayout_header);
            newsPhotoContainer = (RelativeLayout) contentContainer.findViewById(R.id.relativelayout_news_photo);
            posterImage = (ImageView) container.findViewById(R.id.imageview_logo);
            playIcon = (ImageView) contentContainer.findViewById(R.id.imageview_play_icon);
            titleText = (TextView) contentContainer.findViewById(R.id.textview_name);
            summaryText = (TextView) contentContainer.findViewById(R.id.textview_summary);
            adContainer = (LinearLayout) container.findViewById(R.id.linearlayout_ad);
            // A banner ad view is added here, and only once, because this sits inside the
            // first-call branch.
            adContainer.addView(AdUtil.getBannerAdView(getAppCompatActivity()));
            summaryPart2Text = (TextView) contentContainer.findViewById(R.id.textview_summary_part2);
            publisherLogo = (ImageView) contentContainer.findViewById(R.id.imageview_pub_logo);
            publisherNameText = (TextView) contentContainer.findViewById(R.id.textview_pub_name);
            dateTimeText = (TextView) contentContainer.findViewById(R.id.textview_datetime);
            shareButton = (ImageButton) contentContainer.findViewById(R.id.imagebutton_share);
            openBrowserButton = (Button) contentContainer.findViewById(R.id.button_open_in_briwser);

            // With no source URL, the open-in-browser button is hidden instead of being given a
            // listener.
            if (getArticle().Url != null) {
                openBrowserButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            IntentUtil.openBrowser(getContext(), getArticle().Url);
                        }
                        catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
            else openBrowserButton.setVisibility(View.GONE);

            // Final so the count callback below can switch its icon when comments exist.
            final ImageButton commentsButton = (ImageButton) contentContainer.findViewById(R.id.imagebutton_comments);
            commentsButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        IntentUtil.openComments(getContext(), getArticle());
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            FontUtil.setDefaultTypeface(getContext(), titleText);
            FontUtil.setDefaultTypeface(getContext(), summaryText);
            FontUtil.setDefaultTypeface(getContext(), summaryPart2Text);
            FontUtil.setDefaultTypeface(getContext(), publisherNameText);
            FontUtil.setDefaultTypeface(getContext(), dateTimeText);

            titleText.setTextColor(Color.BLACK);

            posterImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        ArrayList<String> urls = new ArrayList<>();
                        ArrayList<String> names = new ArrayList<>();
                        ArrayList<String> sharingUrls = new ArrayList<>();
                        // The viewer gets a single image: the poster if there is one, else the
                        // publisher image, always with the title and sharing URL, and it starts at
                        // index 0.
                        if (getArticle().PosterUrl != null) {
                            urls.add(getArticle().PosterUrl);
                            names.add(getArticle().Title);
                            sharingUrls.add(ShareUtil.getArticleSharingUrl(getArticle()));
                        }
                        else {
                            urls.add(getArticle().PublisherImgUrl);
                            names.add(getArticle().Title);
                            sharingUrls.add(ShareUtil.getArticleSharingUrl(getArticle()));
                        }
                        ImageUtil.showImage(getActivity(), names, urls, sharingUrls, 0);
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            final TextView commentsCountText = (TextView) contentContainer.findViewById(R.id.textview_comments_count);
            // The count arrives in a callback; a count of zero leaves the badge and icon
            // unchanged.
            commentCountView = DisqusUtil.getArticleCount(getContext(), getArticle().IdStr, new DisqusUtil.DisqusUtilCallBack() {
                @Override
                public void onReceivedCount(String threadId, int count) {
                    if (count > 0) {
                        commentsCountText.setText("" + count);
                        commentsCountText.setBackgroundResource(R.drawable.comments_background);
                        commentsButton.setImageResource(R.drawable.ic_comments_found);
                    }
                    commentCountView = null;
                }
            });
        }
        fillData();
        return contentContainer;
    }

    public Article getArticle() {
        return mArticle;
    }

    @Override
    public void hideViewsForLoading() {

    }

    @Override
    public void loadData() {
        // A null summary means there is nothing more to fetch, so the article is rendered straight
        // away with no loading view.
        if (getArticle().Summary == null) {
            renderData();
        }
        else {
            showLoadingView();
            // The request is keyed by the article's IdStr.
            ArticleService.getInstance().getArticle(getArticle().IdStr, new HttpClientCallBack<ArticleResponse>() {
                @Override
                public void onFailure(Exception e) {
                    // A failed fetch shows the error view, from which retryAgain runs loadData
                    // again.
                    showErrorView();
                }

                @Override
                public void onSuccess(ArticleResponse articleResponse) {
                    try {
                        // Only the Text field is copied from the response into the article held by
                        // this fragment, so the next fillData shows the full body.
                        getArticle().Text = articleResponse.getArticle().Text;
                        // The HTTP callback may not run on the main thread, so rendering is moved
                        // onto the UI thread.
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    renderData();
                                }
                                catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }
                    catch (Exception e) {
                    }
                }
            });
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflation, view binding and toolbar setup run only while no container is cached; both
        // the collapsing toolbar and the toolbar take the publisher name as their title.
        if (this.container == null) {
            this.container = (ViewGroup) inflater.inflate(R.layout.fragment_article, container, false);
            initContentView();
            CollapsingToolbarLayout collapsingToolbarLayout = (CollapsingToolbarLayout) this.container.findViewById(R.id.collapsing_toolbar);
            collapsingToolbarLayout.setTitle(getArticle().PublisherName);
            setupToolbar(getArticle().PublisherName);
        }
        return this.container;
    }

    @Override
    public void renderData() {
        // The base render runs before fillData refreshes the views with the current article.
        super.renderData();
        fillData();
    }

    @Override
    public void retryAgain() {
        loadData();
    }

    public void setArticle(Article article) {
        this.mArticle = article;
    }

    @Override
    public void showViewsForLoading() {

    }
}
