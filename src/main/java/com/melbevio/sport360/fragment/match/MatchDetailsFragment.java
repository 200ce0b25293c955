/*
 * Shows one match: a collapsing header with both teams, the score, league and venue, a tabbed
 * pager of details, and a comments badge in the toolbar. setFixture and onResume push mFixture
 * into the header row (CustomRowMatch) and the pager adapter. updateFixture asks FixtureService
 * for the match. When the reply holds exactly one fixture, that fixture replaces mFixture on the
 * UI thread and the comment count is loaded. A failure marks the pager adapter as failed and
 * rebuilds the options menu. As the app bar collapses, the header shrinks its logos and text, and
 * hideTopView and showTopView resize the top bar no more than once per second.
 */
package com.melbevio.sport360.fragment.match;

import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melbevio.sport360.R;
import com.melbevio.sport360.adapter.listview.MatchesAdapter;
import com.melbevio.sport360.adapter.pager.MatchDetailsPagerAdapter;
import com.melbevio.sport360.fragment.BaseFragment;
import com.melbevio.sport360.fragment.DisplayTopViewListener;
import com.melbevio.sport360.model.Fixture;
import com.melbevio.sport360.service.net.HttpClientCallBack;
import com.melbevio.sport360.service.sport.FixtureService;
import com.melbevio.sport360.service.sport.response.FixturesResponse;
import com.melbevio.sport360.util.DisplayUtil;
import com.melbevio.sport360.util.DisqusUtil;

import java.util.Calendar;

/**
 * As a DisplayTopViewListener it resizes mTopLL through hideTopView and showTopView and reports
 * the current state through isTopViewHidden.
 */
public class MatchDetailsFragment extends BaseFragment implements DisplayTopViewListener {

    /**
     * Kept as a field so the count callback can destroy this WebView and drop the reference once a
     * count arrives.
     */
    private WebView mCommentsCountWV;
    private TabLayout mTabLayout;
    private ViewPager mViewPager;
    private MatchDetailsPagerAdapter mPagerAdapter;
    /**
     * Fills the header views of container from a Fixture; it is created in onCreateView and
     * refreshed by setFixture and onResume.
     */
    private MatchesAdapter.CustomRowMatch mCustomRowMatch;
    private LinearLayout mTopLL;

    ImageButton refreshButton, backButton ;
    TextView titleView;

    ImageView homeLogo;
    TextView homeName, leagueName;
    ImageView leagueLogo;
    TextView homeScore, scoreSeparator, awayScore, venueName;
    ImageView awayLogo;
    TextView awayName;

    AppBarLayout appBarLayout;
    CollapsingToolbarLayout collapsingToolbar;

    /**
     * topViewHidden records the last accepted toggle. lastToggleTime starts at 0, so the first
     * hide or show always passes the one-second check.
     */
    boolean topViewHidden = false;
    long lastToggleTime;

    private void loadCommentsCount() {
        try{
            // The match id becomes a string through concatenation with an empty string before it
            // is passed to DisqusUtil.
            mCommentsCountWV = DisqusUtil.getMatchCount(getContext(), mFixture.match_id + "", new DisqusUtil.DisqusUtilCallBack() {
                @Override
                public void onReceivedCount(String link, int count) {
                    try{
                        // A count of zero leaves the toolbar icon as it is; a positive count shows
                        // the number and swaps in the found-comments icon.
                        if(count > 0){
                            // Both views sit inside the action view of the action_comments menu
                            // item; if the current menu has no such item, findItem yields null and
                            // the exception is caught below.
                            ImageView commentsImage = (ImageView) getToolbar().getMenu().findItem(R.id.action_comments).getActionView().findViewById(R.id.imageview_comments);
                            TextView commentsCount = (TextView) getToolbar().getMenu().findItem(R.id.action_comments).getActionView().findViewById(R.id.textview_comments_count);
                            commentsCount.setVisibility(View.VISIBLE);
                            commentsCount.setText(count + "");
                            commentsImage.setImageResource(R.drawable.ic_comments_found);

                        }

                        // The WebView is released after the count is handled, whether or not it
                        // was positive.
                        mCommentsCountWV.destroy();
                        mCommentsCountWV = null;
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            });
        }catch (Exception f){
            f.printStackTrace();
        }
    }

    /**
     * Sets FAILED at once, then on the UI thread tells the pager adapter about the failure and
     * rebuilds the options menu. e may be null, and in that case no stack trace is printed.
     */
    private void onErrorOccurred(final Exception e) {
        try{
            status = FAILED;
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try{
                        if(mPagerAdapter != null){
                            mPagerAdapter.failedToLoadingFixture(mFixture);
                        }
                        getActivity().invalidateOptionsMenu();
                    }catch (Exception f){
                        f.printStackTrace();
                    }

                }
            });
            if(e != null)e.printStackTrace();
        }catch (Exception f){
            f.printStackTrace();
        }

    }

    private void onLoadFixture(final FixturesResponse fixturesResponse) {
        try{
            // LOADED is set for any response. The fixture is replaced only when exactly one item
            // comes back; zero or several items leave the current fixture as it is.
            status = LOADED;
            if (fixturesResponse.dataArr.size() == 1) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Goes through setFixture so that the header row and the pager are
                            // updated along with mFixture.
                            setFixture(fixturesResponse.dataArr.get(0));
                            getActivity().invalidateOptionsMenu();
                        }catch (Exception e){
                            e.printStackTrace();
                        } finally {
                            // Placed in finally, so the comment count is requested even when
                            // updating the views throws.
                            loadCommentsCount();
                        }
                    }
                });
            }
        }catch (Exception e){
           onErrorOccurred(e);
        }


    }

    private void updateFixture(){
        // Loading state and status LOADING are set only when the pager adapter exists. Before the
        // view is created the request is still sent, but status is not changed.
        if(mPagerAdapter != null){
            mPagerAdapter.startLoadingFixture(mFixture);
            status = LOADING;
        }
        try{

            // Both outcomes are passed to helpers that do their own view work on the UI thread.
            FixtureService.getInstance().getFixture(mFixture.getMatchId(), new HttpClientCallBack<FixturesResponse>() {
                @Override
                public void onFailure(Exception e) {
                    onErrorOccurred(e);
                }

                @Override
                public void onSuccess(FixturesResponse fixturesResponse) {
                    onLoadFixture(fixturesResponse);
                }
            });

        }catch (Exception f){
            f.printStackTrace();
        }

    }

    /**
     * Looks up the header views inside container, so it must run after inflation. It then attaches
     * the listener that rescales those views as the bar collapses.
     */
    protected void bindViews(){
        homeLogo = container.findViewById(R.id.imageview_home_logo);
        homeName = container.findViewById(R.id.textview_home_name);
        leagueLogo = container.findViewById(R.id.imageview_league_logo);
        leagueName = container.findViewById(R.id.textview_league_name);
        homeScore = container.findViewById(R.id.textview_home_score);
        scoreSeparator = container.findViewById(R.id.textview_seperator);
        awayScore = container.findViewById(R.id.textview_away_score);
        venueName = container.findViewById(R.id.textview_venu_name);
        awayLogo = container.findViewById(R.id.imageview_away_logo);
        awayName = container.findViewById(R.id.textview_away_name);
        appBarLayout = container.findViewById(R.id.appbarlayout);
        collapsingToolbar = container.findViewById(R.id.collapsing_toolbar);
        AppBarLayout.OnOffsetChangedListener listener = new AppBarLayout.OnOffsetChangedListener() {
            // Lower limit for the logo size: 24dp in pixels, cut to an int. At density 2 this is
            // 48 px, against 96 px for a fully expanded logo.
            float iconMinSize = (int) (DisplayUtil.getDensity(getActivity()) * 24);
            // Set once the bar collapses past the threshold below, so the fades run once for each
            // crossing rather than on every offset change.
            boolean titleShown = false;

            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                try {
                    // The offset is 0 when the bar is fully expanded and goes negative as it
                    // collapses. fraction is the visible fraction of the bar. For example, height
                    // 300 and offset -150 give fraction 0.5, so the 48dp logo becomes 24dp, which
                    // is exactly the floor.
                    float toolbarHeight = (collapsingToolbar.getHeight() + verticalOffset);
                    float fraction =  toolbarHeight / collapsingToolbar.getHeight();
                    float imgSize =  DisplayUtil.getDensity(getActivity()) * 48;
                    imgSize = (int)(fraction * imgSize);
                    if(imgSize < iconMinSize){
                        imgSize = iconMinSize;
                    }
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(((int)imgSize), ((int)imgSize));
                    // Set only on a change: each set lays the bar out again, which calls this again.
                    if (homeLogo.getLayoutParams().width != params.width) {
                        homeLogo.setLayoutParams(params);
                        awayLogo.setLayoutParams(params);
                    }
                    // Team names scale from 14sp with a floor of 10sp, and scores scale from 16sp
                    // with a floor of 14sp. For example, fraction 0.5 gives 7 and 8, which are
                    // clamped to 10 and 14.
                    float textSize = 14 * fraction;
                    textSize = (int)textSize;
                    if(textSize < 10){
                        textSize = 10;
                    }
                    homeName.setTextSize(textSize);
                    awayName.setTextSize(textSize);
                    textSize = 16 * fraction;
                    textSize = (int)textSize;
                    if(textSize < 14){
                        textSize = 14;
                    }
                    homeScore.setTextSize(textSize);
                    scoreSeparator.setTextSize(textSize);
                    awayScore.setTextSize(textSize);

                    // Threshold: the visible height drops below 1.5 times the minimum height. With
                    // a 56 px minimum, the league logo and venue fade out once fewer than 84 px
                    // remain.
                    if (toolbarHeight < (ViewCompat.getMinimumHeight(collapsingToolbar) * 1.5)) {
                        if(!titleShown){
                            titleShown = true;
                            leagueLogo.animate().alpha(0).setDuration(400).start();
                            venueName.animate().alpha(0).setDuration(400).start();
                        }
                        collapsingToolbar.setTitle("");
                    }
                    else{
                        // Expanding while the collapsed state was never reached needs no work, so
                        // the method returns before any fade-in.
                        if(!titleShown){
                            return;
                        }
                        titleShown = false;
                        leagueLogo.animate().alpha(1).setDuration(400).start();
                        venueName.animate().alpha(1).setDuration(400).start();
                        // Visibility is reset as well because hideTopView sets the league logo and
                        // venue to GONE, and a fade in alpha alone would not bring them back.
                        homeName.setVisibility(View.VISIBLE);
                        awayName.setVisibility(View.VISIBLE);
                        leagueLogo.setVisibility(View.VISIBLE);
                        venueName.setVisibility(View.VISIBLE);
                        collapsingToolbar.setTitle("");
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        };
        appBarLayout.addOnOffsetChangedListener(listener);
    }

    @Override
    public void hideViewsForLoading() {

    }

    @Override
    public int getMenuResourceId() {
        // A match that has not started gets the refresh menu; every other match gets the
        // match-details menu.
        if(mFixture.isNotStarted()){
            return R.menu.refresh_menu;
        }
        return R.menu.match_details_menu;
    }

    @Override
    public void hideTopView() {
        // The toggle is ignored when no more than a second has passed since the last hide or show.
        // lastToggleTime is shared, so it spaces out both directions.
        long currentTime = Calendar.getInstance().getTimeInMillis();
        if(currentTime - lastToggleTime > 1000){
            lastToggleTime = currentTime;
            topViewHidden = true;
            try{
                // Shrinks the top bar to 48dp, half of the 96dp set by showTopView; at density 3
                // that is 144 px.
                int height = (int) (DisplayUtil.getDensity(getActivity()) * 48);
                mTopLL.getLayoutParams().height = height;
                getView().findViewById(R.id.imageview_league_logo).setVisibility(View.GONE);
                getView().findViewById(R.id.textview_venu_name).setVisibility(View.GONE);
                mTopLL.requestLayout();

            }catch (Exception e){

            }

        }

    }

    @Override
    public boolean isTopViewHidden() {
        return this.topViewHidden;
    }

    @Override
    public void loadData() {
        // Refetches only when events and extras are each either null or non-empty. For example, a
        // fixture with an empty events list is not refetched, even if extras is null.
        if((mFixture.events == null || mFixture.events.size() > 0)
                && (mFixture.extras == null || mFixture.extras.size() > 0)){
            updateFixture();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated and wired only once; later calls return the cached view tree.
        if(this.container == null){
            this.container = (ViewGroup) inflater.inflate(R.layout.fragment_match_details, container,false);
            try{
                mTabLayout = this.container.findViewById(R.id.tablayout);
                mTopLL = this.container.findViewById(R.id.linearlayout_top);
                mViewPager = this.container.findViewById(R.id.viewpager);
                titleView = this.container.findViewById(R.id.textview_title);
                refreshButton = this.container.findViewById(R.id.imagebutton_refresh);
                backButton = this.container.findViewById(R.id.imagebutton_back);
                mPagerAdapter = new MatchDetailsPagerAdapter(getChildFragmentManager(), getContext(), this);
                mViewPager.setAdapter(mPagerAdapter);
                mTabLayout.setupWithViewPager(mViewPager);
                // The toolbar title is left empty, and the league name goes into titleView
                // instead.
                setupToolbar("");
                titleView.setText(mFixture.getLeague().getName());
                setTopView(mTopLL);
                mCustomRowMatch = new MatchesAdapter.CustomRowMatch(getContext());
                mCustomRowMatch.setView(this.container);
                // bindViews reads this.container, so it has to run after the inflation above.
                bindViews();

                backButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            getAppCompatActivity().onBackPressed();
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                });

                refreshButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The refresh button calls updateFixture through retryAgain, so it skips
                        // loadData's check on events and extras.
                        retryAgain();
                    }
                });

            }catch (Exception f){
                f.printStackTrace();
            }
        }

        return this.container;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // mCustomRowMatch and mPagerAdapter are created in onCreateView, which runs before
        // onResume. Each resume repaints both from the current fixture.
        if(mFixture != null){
            mCustomRowMatch.setDataToViews(mFixture, false);
            mPagerAdapter.setFixture(mFixture);
        }
    }

    @Override
    public void retryAgain() {
        this.updateFixture();
    }

    @Override
    public BaseFragment setFixture(Fixture fixture) {
        // Can be called before the view exists. In that case only mFixture is stored, and onResume
        // pushes it to the views later. Returns this so calls can be chained.
        this.mFixture = fixture;
        if(mCustomRowMatch != null){
            mCustomRowMatch.setDataToViews(this.mFixture, false);
        }
        if(mPagerAdapter != null){
            mPagerAdapter.updateFixture(this.mFixture);
        }
        return this;
    }

    @Override
    public void showTopView() {
        long currentTime = Calendar.getInstance().getTimeInMillis();
        if(currentTime - lastToggleTime > 1000){
            lastToggleTime = currentTime;
            topViewHidden = false;
            try{
                // Restores the 96dp height, twice the hidden height, and shows the league logo and
                // venue again.
                int height = (int) (DisplayUtil.getDensity(getActivity()) * 96);
                mTopLL.getLayoutParams().height = height;
                getView().findViewById(R.id.imageview_league_logo).setVisibility(View.VISIBLE);
                getView().findViewById(R.id.textview_venu_name).setVisibility(View.VISIBLE);
                mTopLL.requestLayout();
            }catch (Exception e){

            }
        }

    }

    @Override
    public void showViewsForLoading() {

    }
}
