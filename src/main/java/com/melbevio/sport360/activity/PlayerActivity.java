/*
 * Shows one player's profile, read as a parcelable extra under "PLAYER", with a collapsing header
 * and a Twitter list timeline below it. onCreate binds every view field, builds the timeline and
 * the scroll listener, then calls loadData. loadData starts an asynchronous country lookup and at
 * once calls renderData to fill the views from the player object. renderData needs the view fields
 * bound and player set, so it must run after the findViewById calls in onCreate. The country
 * response later sets player.country and the flag image on the UI thread, replacing what
 * renderData drew.
 */
package com.melbevio.sport360.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v4.view.ViewCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melbevio.sport360.R;
import com.melbevio.sport360.model.Country;
import com.melbevio.sport360.model.LineupPlayer;
import com.melbevio.sport360.model.Player;
import com.melbevio.sport360.service.net.HttpClientCallBack;
import com.melbevio.sport360.service.sport.CountryService;
import com.melbevio.sport360.service.sport.response.CountryResponse;
import com.melbevio.sport360.transformer.CircleTransform;
import com.melbevio.sport360.util.DateTimeUtil;
import com.squareup.picasso.Picasso;
import com.twitter.sdk.android.tweetui.TweetTimelineRecyclerViewAdapter;
import com.twitter.sdk.android.tweetui.TwitterListTimeline;

import java.util.Date;

public class PlayerActivity extends AppCompatActivity {

	TextView ageText;
	
	TextView positionText;
	
	TextView numberText;

	TextView birthPlaceText;

	TextView birthDateText;
	
	ImageView iconView;
	
	TextView nameText;
	
	TextView heightText;
	
	TextView weightText;
	
	ImageView countryFlag;
	
	TextView countryNameText;
	
	ImageView clubTeamLogo;
	
	TextView clubNameText;
	
	ImageView nationalLogo;
	
	TextView nationalNameText;
	
	LinearLayout clubLayout;
	
	LinearLayout nationalLayout;
	
	AppBarLayout appBarLayout;
	
	CollapsingToolbarLayout collapsingToolbar;
	
	ConstraintLayout contentLayout;
	
	LinearLayout smallPlayerHeader;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		// Any exception in setup is only printed. A failure part way, such as a missing "PLAYER"
		// extra leaving player null, leaves the screen partly bound instead of closing the
		// activity.
		try {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.activity_player);
			player = getIntent().getParcelableExtra("PLAYER");
			
			ageText = (TextView) findViewById(R.id.textview_age);
			positionText = (TextView) findViewById(R.id.textview_position);
			numberText = (TextView) findViewById(R.id.textview_number);
			birthPlaceText = (TextView) findViewById(R.id.textview_birthplace);
			birthDateText = (TextView) findViewById(R.id.textview_birthdate);
			iconView = (ImageView) findViewById(R.id.imageview_icon);
			nameText = (TextView) findViewById(R.id.textview_name);
			heightText = (TextView) findViewById(R.id.textview_height);
			weightText = (TextView) findViewById(R.id.textview_weight);
			countryFlag = (ImageView) findViewById(R.id.imageview_country_flag);
			countryNameText = (TextView) findViewById(R.id.textview_country_name);
			clubTeamLogo = (ImageView) findViewById(R.id.imageview_club_team_logo);
			clubNameText = (TextView) findViewById(R.id.textview_club_team_name);
			nationalLogo = (ImageView) findViewById(R.id.imageview_national_team_logo);
			nationalNameText = (TextView) findViewById(R.id.textview_national_team_name);
			clubLayout = (LinearLayout) findViewById(R.id.linearlayout_club);
			nationalLayout = (LinearLayout) findViewById(R.id.linearlayout_national);

			RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recyclerview_twitter);
			recyclerView.setLayoutManager(new LinearLayoutManager(this));
			TwitterListTimeline timeline = null;
			// The player's own list is used when its owner name has more than two characters;
			// otherwise the club team's list is used. So a player with owner "ab" and a club gets
			// the club's list.
			if (player.player_twitter_owner != null && player.player_twitter_owner.length() > 2) {
				timeline = new TwitterListTimeline.Builder()
						.slugWithOwnerScreenName(player.player_twitter_slug_en, player.player_twitter_owner)
						.build();
			} else if (player.club_team != null) {
				timeline = new TwitterListTimeline.Builder()
						.slugWithOwnerScreenName(player.club_team.team_twitter_slug_en, player.club_team.team_twitter_owner)
						.build();
			}
			// Without either list no tweets are shown.
			if (timeline != null) {
				final TweetTimelineRecyclerViewAdapter adapter = new TweetTimelineRecyclerViewAdapter.Builder(this)
						.setTimeline(timeline)
						.build();
				recyclerView.setAdapter(adapter);
			}
			
			setupToolbar(player.getName());
			
			appBarLayout = (AppBarLayout) findViewById(R.id.appbarlayout);
			collapsingToolbar = (CollapsingToolbarLayout) findViewById(R.id.collapsing_toolbar);
			contentLayout = (ConstraintLayout) findViewById(R.id.constraintlayout);
			smallPlayerHeader = (LinearLayout) findViewById(R.id.include_small_player_header);
			
			// The header counts as collapsed once its visible height, the height plus the negative
			// offset, drops below 1.25 times its minimum height. With height 600 and minimum 200
			// the threshold is 250: an offset of -360 (240 visible) fades the content out and the
			// small header in over 256 ms, while -300 (300 visible) does the reverse.
			AppBarLayout.OnOffsetChangedListener listener = new AppBarLayout.OnOffsetChangedListener() {
				
				@Override
				public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
				        
						// Collapsed Toolbar
						if (collapsingToolbar.getHeight() + verticalOffset < 1.25 * ViewCompat.getMinimumHeight(collapsingToolbar)) {
				            contentLayout.animate().alpha(0).setDuration(256);
				            // The small header is made visible before it fades in, but on
				            // expansion it is only faded to alpha 0 and stays VISIBLE.
				            smallPlayerHeader.setVisibility(View.VISIBLE);
				            smallPlayerHeader.animate().alpha(1).setDuration(256);
				            
				            // Expanded Toolbar
				        } else {
				            smallPlayerHeader.animate().alpha(0).setDuration(256);
				            contentLayout.animate().alpha(1).setDuration(256);
				            
				        }
						
						// Clears the collapsing toolbar's title on each offset change, including
						// the repeated calls made while scrolling.
						collapsingToolbar.setTitle("");
				    }
			};
			
			appBarLayout.addOnOffsetChangedListener(listener);
			
			loadData();
			
		} catch(Exception ex) {
			ex.printStackTrace();
		}
		
	}
	
	/**
	 * Installs the layout's toolbar as the action bar with an up arrow and the given title. If
	 * neither toolbar id is found nothing happens, and an exception from either step is only
	 * printed.
	 */
	protected void setupToolbar(String title) {
		
		try {
			Toolbar toolbar = findToolbar();
			
			if(toolbar != null) {

				try {
					setSupportActionBar(toolbar);
					getSupportActionBar().setDisplayHomeAsUpEnabled(true);
					this.setTitle(title);
				} catch(Exception ex) {
					ex.printStackTrace();
				}

			}
		} catch(Exception ex) {
			ex.printStackTrace();
		}

	}
	
	/**
	 * Looks up toolbar_home first and falls back to toolbar, returning null when the layout holds
	 * neither.
	 */
	protected Toolbar findToolbar() {
		
		Toolbar toolbar = null;		

		try {
			toolbar = (Toolbar)findViewById(R.id.toolbar_home);
			
			if(toolbar == null) {
				toolbar = (Toolbar)findViewById(R.id.toolbar);	
			}
		} catch(Exception ex) {
			ex.printStackTrace();
		}
		
		return toolbar;
	}
	
	Player player;
	
	/**
	 * Returns this activity so the anonymous callbacks below can pass it as a Picasso context.
	 */
	Activity getActivity() { return this; }
	

	/**
	 * Fills the compact header shown when the app bar collapses: its back button acts like the
	 * system back key, and it shows the full name and the circular icon, with the placeholder
	 * drawable until the image loads. It reads player and smallPlayerHeader, so it runs only from
	 * renderData after onCreate has bound them.
	 */
	protected void setupSmallHeader() {
		TextView titleText = (TextView)smallPlayerHeader.findViewById(R.id.textview_title);
		ImageView icon = (ImageView)smallPlayerHeader.findViewById(R.id.imageview_icon);
		
		ImageButton backButton = (ImageButton)smallPlayerHeader.findViewById(R.id.button_back);
		backButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				PlayerActivity.this.onBackPressed();
			}
		});
		
		titleText.setText(player.getFullName());
		Picasso.with(this.getActivity()).load(player.getIconURL()).placeholder(R.drawable.player_placeholder).transform(new CircleTransform()).into(icon);
	}
	
	public void loadData() {
			
		try {
			// The request runs asynchronously. renderData below is called right after the request
			// is issued, not from the callback, so the profile is drawn before any country
			// arrives.
			CountryService.getInstance().getCountries(-1, -1, new HttpClientCallBack<CountryResponse>() {

				@Override
				public void onSuccess(CountryResponse response) {

					Country country = null;
					
					// Linear search for the first country whose id equals the player's country id.
					// With no match nothing is updated and the flag stays as renderData left it.
					for(int i=0;i<response.getSize();i++) {
						Country candidate = (Country)response.getItem(i);
						if(candidate.country_id == player.player_country_id) {
							country = candidate;
							break;
						}
					}

					final Country matchedCountry = country;
					
					if(matchedCountry != null) {
						
						// Posting through a bound view runs the update on the UI thread, where
						// views and Picasso's into call must be used; errors there are swallowed.
						ageText.post(new Runnable() {
							
							@Override
							public void run() {
								try {
									player.country = matchedCountry;
									Picasso.with(PlayerActivity.this.getActivity()).load(matchedCountry.getIconURL()).into(countryFlag);
								} catch(Exception ex) {}
								
							}
						});					
					}

				}

				// A failed lookup is ignored, and the profile keeps the data renderData drew.
				@Override
				public void onFailure(Exception e) {

				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		renderData();
		
	}
	

	
	/**
	 * Copies the player fields into the bound views. With a null player nothing is drawn, not even
	 * the small header.
	 */
	public void renderData() {
		
		if(player != null) {

			positionText.setText(LineupPlayer.getPosition(getActivity(), player.position));
			// Concatenating with an empty string turns the number into its text form.
			numberText.setText("" + player.number);
			birthPlaceText.setText(player.player_birth_place);

			try {
				// Age is the difference of calendar years, less one while this year's birthday is
				// still to come. If parsing fails, the birth date is blanked and the age text keeps
				// whatever the layout held.
				Date date = DateTimeUtil.dateFromUTC(player.player_birth_date);
				ageText.setText("" + DateTimeUtil.getAge(date));
				birthDateText.setText(DateTimeUtil.shortDate(date));
			} catch (Exception e) {
				birthDateText.setText("");
			}

			Picasso.with(this.getActivity()).load(player.getIconURL()).placeholder(R.drawable.player_placeholder).transform(new CircleTransform()).into(iconView);
			nameText.setText(player.getFullName());
			heightText.setText(player.player_height);
			weightText.setText(player.player_weight);
			// The flag is drawn here only if player.country was already set; otherwise loadData's
			// callback draws it later.
			if(player.country != null) {
				Picasso.with(this.getActivity()).load(player.country.getIconURL()).into(countryFlag);
			}
			countryNameText.setText(player.player_nationality);
			// The club and national sections are each hidden with GONE when the team is missing,
			// so they take no layout space.
			if(player.club_team != null) {
				Picasso.with(this.getActivity()).load(player.club_team.getIconURL()).into(clubTeamLogo);
				clubNameText.setText(player.club_team.getName());
				clubLayout.setVisibility(View.VISIBLE);
			} else {
				clubLayout.setVisibility(View.GONE);
			}
			
			if(player.national_team != null) {
				Picasso.with(this.getActivity()).load(player.national_team.getIconURL()).into(nationalLogo);
				nationalNameText.setText(player.national_team.getName());
				nationalLayout.setVisibility(View.VISIBLE);
			} else {
				nationalLayout.setVisibility(View.GONE);
			}

			setupSmallHeader();
			
		}
		
	}

}
