/*
 * Shows a player's profile: a collapsing header with personal, club and national-team details,
 * plus a Twitter list timeline below. onCreateView looks up the views and binds whatever mPlayer
 * already holds, so mPlayer must be set before the view is created. loadData requests the player
 * by mPlayer.player_id, replaces mPlayer with the first result, and posts renderData to the UI
 * thread. renderData rebinds the header and loads the timeline. An app-bar offset listener fades
 * between the full header (constraintLayout) and a compact header (smallHeaderLayout) as the bar
 * collapses. The compact header offers a back button and a tap that scrolls back to the top.
 */
package com.melbevio.sport360.fragment.player;

import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melbevio.sport360.R;
import com.melbevio.sport360.fragment.BaseFragment;
import com.melbevio.sport360.model.LineupPlayer;
import com.melbevio.sport360.service.net.HttpClientCallBack;
import com.melbevio.sport360.service.sport.PlayerService;
import com.melbevio.sport360.service.sport.response.PlayerResponse;
import com.melbevio.sport360.transformer.CircleTransform;
import com.melbevio.sport360.util.DateTimeUtil;
import com.squareup.picasso.Picasso;
import com.twitter.sdk.android.tweetui.TweetTimelineRecyclerViewAdapter;
import com.twitter.sdk.android.tweetui.TwitterListTimeline;

import java.util.Date;

public class PlayerProfileFragment extends BaseFragment {
    /**
     * Header text views looked up in onCreateView and filled by bindPlayerInfo.
     */
    TextView ageView;
    TextView positionView;
    TextView numberView;
    TextView birthPlaceView;
    TextView birthDateView;


    TextView nameView;
    TextView heightView;
    TextView weightView;
    TextView countryNameView;
    TextView clubNameView;
    TextView nationalNameView;

    ImageView iconView;
    ImageView nationalLogoView;
    ImageView clubLogoView;
    ImageView countryFlagView;


    LinearLayout clubLayout;
    LinearLayout nationalLayout;

    /**
     * App-bar views that the offset listener uses to swap between the full header and the compact
     * header.
     */
    AppBarLayout appBarLayout;
    CollapsingToolbarLayout collapsingToolbar;
    ConstraintLayout constraintLayout;
    LinearLayout smallHeaderLayout;


    /**
     * Sets Listener for appbarlayout and show small header when user scroll beyond a certain point
     */
    protected void setupAppBarListener() {
        AppBarLayout.OnOffsetChangedListener appBarOffsetChangedListener = new AppBarLayout.OnOffsetChangedListener() {

            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int offset) {
                try {
                    // The offset is zero when the bar is fully expanded and grows more negative as
                    // it collapses. Adding it to the toolbar height gives the part of the toolbar
                    // still on screen.
                    double visibleHeight = collapsingToolbar.getHeight() + offset;
                    double minHeight = ViewCompat.getMinimumHeight(collapsingToolbar);

                    // Example: a height of 600 and an offset of -480 give 120 visible. With a
                    // minimum height of 112 the threshold is 140, and since 120 < 140 the compact
                    // header fades in and the full header fades out over 256 ms.
                    if (visibleHeight < minHeight * 1.25) {
                        constraintLayout.animate().alpha(0).setDuration(256);
                        smallHeaderLayout.setVisibility(View.VISIBLE);
                        smallHeaderLayout.animate().alpha(1).setDuration(256);
                        // The title is cleared in both branches, so the collapsing toolbar never
                        // draws its own title over either header.
                        collapsingToolbar.setTitle("");
                    } else {
                        smallHeaderLayout.animate().alpha(0).setDuration(256);
                        smallHeaderLayout.setVisibility(View.GONE);
                        constraintLayout.animate().alpha(1).setDuration(256);
                        collapsingToolbar.setTitle("");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        appBarLayout.addOnOffsetChangedListener(appBarOffsetChangedListener);
    }


    /**
     * Loads the twitter list timeline of the player, or of the club team when the player has no twitter owner
     */
    protected void loadTwitterTimeline() {
        try {

            recyclerView.setVisibility(View.VISIBLE);
            // A new layout manager is attached on each call, and the list is made visible before
            // the timeline is built.
            layoutManager = new LinearLayoutManager(getContext());
            recyclerView.setLayoutManager(layoutManager);

            TwitterListTimeline userTimeline;
            // Owner names of two characters or fewer fall back to the club team's list slug and
            // owner.
            if (mPlayer.player_twitter_owner != null && mPlayer.player_twitter_owner.length() > 2) {
                userTimeline = new TwitterListTimeline.Builder()
                        .slugWithOwnerScreenName(mPlayer.player_twitter_slug_en, mPlayer.player_twitter_owner).build();
            } else {
                userTimeline = new TwitterListTimeline.Builder()
                        .slugWithOwnerScreenName(mPlayer.club_team.team_twitter_slug_en, mPlayer.club_team.team_twitter_owner).build();
            }

            // The adapter pages tweets from the chosen list timeline into the recycler view.
            final TweetTimelineRecyclerViewAdapter adapter = new TweetTimelineRecyclerViewAdapter.Builder(getContext())
                    .setTimeline(userTimeline)
                    .build();
            recyclerView.setAdapter(adapter);

        } catch (Exception e) {
            // Any failure, for example when the fallback finds no club team, is logged and the
            // tweet list is hidden.
            e.printStackTrace();
            recyclerView.setVisibility(View.GONE);
        }
    }


    /**
     * Binds or renders player information
     */
    protected void bindPlayerInfo() {
        // The position code is turned into display text by LineupPlayer.getPosition.
        positionView.setText(LineupPlayer.getPosition(getContext(), mPlayer.position));
        // A shirt number of 10 shows as "10". Zero or a negative number shows an empty string.
        numberView.setText("" + (mPlayer.number > 0 ? mPlayer.number : ""));
        birthPlaceView.setText(mPlayer.player_birth_place);
        try {
            // If the UTC birth date fails to parse or format, the birth date text is cleared,
            // while the age view keeps whatever it showed before.
            Date date = DateTimeUtil.dateFromUTC(mPlayer.player_birth_date);
            // The year difference, less one while this year's birthday is still to come.
            ageView.setText("" + DateTimeUtil.getAge(date));
            birthDateView.setText(DateTimeUtil.shortDate(date));
        } catch (Exception e) {
            birthDateView.setText("");
        }
        // The player photo is cropped to a circle by CircleTransform, with a placeholder shown
        // until it loads.
        Picasso.with(getContext()).load(mPlayer.getIconURL()).placeholder(R.drawable.player_placeholder).transform(new CircleTransform()).into(iconView);

        nameView.setText(mPlayer.getFullName());
        heightView.setText(mPlayer.player_height);
        weightView.setText(mPlayer.player_weight);
        // The flag loads only when a country object is present. The nationality text comes from
        // the player's own field regardless.
        if (mPlayer.country != null)
            Picasso.with(getContext()).load(mPlayer.country.getIconURL()).into(countryFlagView);
        countryNameView.setText(mPlayer.player_nationality);

        // The club section is shown only when a club team exists, and the national-team section
        // below follows the same rule.
        if (mPlayer.club_team != null) {
            Picasso.with(getContext()).load(mPlayer.club_team.getIconURL()).into(clubLogoView);
            clubNameView.setText(mPlayer.club_team.getName());
            clubLayout.setVisibility(View.VISIBLE);
        } else {
            clubLayout.setVisibility(View.GONE);
        }

        if (mPlayer.national_team != null) {
            Picasso.with(getContext()).load(mPlayer.national_team.getIconURL()).into(nationalLogoView);
            nationalNameView.setText(mPlayer.national_team.getName());
            nationalLayout.setVisibility(View.VISIBLE);
        } else {
            nationalLayout.setVisibility(View.GONE);
        }
        // Rebinding the compact header here keeps its name and photo in step with the full header.
        setupSmallHeader();
    }


    /**
     * Initializes small header and sets header click listener to scroll to top of recycler view
     */
    protected void setupSmallHeader() {
        TextView textViewTitle = (TextView) smallHeaderLayout.findViewById(R.id.textview_title);
        ImageView imageViewIcon = (ImageView) smallHeaderLayout.findViewById(R.id.imageview_icon);
        ImageButton backButton = (ImageButton) smallHeaderLayout.findViewById(R.id.button_back);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back button in the compact header behaves like the system back key.
                getAppCompatActivity().onBackPressed();
            }
        });
        textViewTitle.setText(mPlayer.getFullName());
        Picasso.with(getContext()).load(mPlayer.getIconURL()).placeholder(R.drawable.player_placeholder).transform(new CircleTransform()).into(imageViewIcon);
        // Tapping the compact header scrolls the tweet list back to the first item.
        smallHeaderLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    recyclerView.smoothScrollToPosition(0);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }


    /**
     * Hides views for loading views
     */
    @Override
    public void hideViewsForLoading() {
        recyclerView.setVisibility(View.INVISIBLE);
    }


    /**
     * Requests API and loads Player data
     */
    @Override
    public void loadData() {
        try {
            showLoadingView();

            // The request needs mPlayer to already hold at least player_id, and the response
            // replaces it.
            PlayerService.getInstance().getPlayers(mPlayer.player_id, new HttpClientCallBack<PlayerResponse>() {
                @Override
                public void onFailure(Exception e) {
                    // The error view is shown with the retry label so retryAgain can repeat the
                    // request.
                    showErrorView(true, R.string.retry_again);
                }

                @Override
                public void onSuccess(PlayerResponse playerResponse) {
                    try {
                        // An empty result shows the no-data view. Otherwise only the first player
                        // in the list is used.
                        if (playerResponse.data.size() == 0) {
                            showNoDataErrorView();
                        } else {
                            mPlayer = playerResponse.data.get(0);

                            // Binding touches views, so rendering is posted to the UI thread.
                            getAppCompatActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        renderData();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });

                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                        showErrorView(true, R.string.retry_again);
                    }
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Inflates the layout once, then binds the views and the player information.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated only once, but the view lookups and binding below run on every
        // call.
        if (this.container == null) {
            this.container = (ViewGroup) inflater.inflate(R.layout.fragment_player_profile, container, false);
        }

        try {
            ageView = (TextView) this.container.findViewById(R.id.textview_age);
            positionView = (TextView) this.container.findViewById(R.id.textview_position);
            numberView = (TextView) this.container.findViewById(R.id.textview_number);
            birthPlaceView = (TextView) this.container.findViewById(R.id.textview_birthplace);
            birthDateView = (TextView) this.container.findViewById(R.id.textview_birthdate);


            iconView = (ImageView) this.container.findViewById(R.id.imageview_icon);
            nameView = (TextView) this.container.findViewById(R.id.textview_name);
            heightView = (TextView) this.container.findViewById(R.id.textview_height);
            weightView = (TextView) this.container.findViewById(R.id.textview_weight);

            countryFlagView = (ImageView) this.container.findViewById(R.id.imageview_country_flag);

            countryNameView = (TextView) this.container.findViewById(R.id.textview_country_name);

            clubLogoView = (ImageView) this.container.findViewById(R.id.imageview_club_team_logo);
            clubNameView = (TextView) this.container.findViewById(R.id.textview_club_team_name);

            nationalLogoView = (ImageView) this.container.findViewById(R.id.imageview_national_team_logo);
            nationalNameView = (TextView) this.container.findViewById(R.id.textview_national_team_name);


            clubLayout = (LinearLayout) this.container.findViewById(R.id.linearlayout_club);
            nationalLayout = (LinearLayout) this.container.findViewById(R.id.linearlayout_national);

            recyclerView = (RecyclerView) this.container.findViewById(R.id.recyclerview_twitter);

            //--Header
            appBarLayout = (AppBarLayout) this.container.findViewById(R.id.appbarlayout);
            collapsingToolbar = (CollapsingToolbarLayout) this.container.findViewById(R.id.collapsing_toolbar);
            constraintLayout = (ConstraintLayout) this.container.findViewById(R.id.constraintlayout);
            smallHeaderLayout = (LinearLayout) this.container.findViewById(R.id.include_small_player_header);


            // The listener, the toolbar title and the binding all rely on the lookups above.
            // setupToolbar and bindPlayerInfo read mPlayer, and any exception is logged while the
            // view is still returned.
            setupAppBarListener();
            setupToolbar(mPlayer.getName());

            bindPlayerInfo();

        } catch (Exception e) {
            e.printStackTrace();
        }

        return this.container;
    }


    /**
     * Binds or renders data after data loading or UI
     */
    @Override
    public void renderData() {
        try {
            // Without a player there is nothing to bind, so the no-data view is shown instead.
            if (mPlayer != null) {
                bindPlayerInfo();
                loadTwitterTimeline();
                // The base render runs only after the header and timeline are bound.
                super.renderData();
            } else
                showNoDataErrorView();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Retry action when error view is displayed and retry button clicked
     */
    @Override
    public void retryAgain() {
        loadData();
    }


    /**
     * Shows views for loading views
     */
    @Override
    public void showViewsForLoading() {
        // This shows only the tweet list. The header views are not toggled by the loading state.
        recyclerView.setVisibility(View.VISIBLE);
    }


}
