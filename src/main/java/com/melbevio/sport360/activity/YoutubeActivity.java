/*
 * Plays one YouTube video in an embedded player, taking its id from the "VIDEO_ID" extra. It sends
 * the user to the video's web page when the player cannot start or reports most errors.
 * Initialization leads to onInitializationSuccess, which cues the video, and the player's onLoaded
 * callback then starts playback. externalLaunched records that the web page was opened; it is
 * saved under "mFinishOnCreate" and checked in onCreate and onResume, so the activity finishes
 * once the user comes back.
 */
package com.melbevio.sport360.activity;

import android.os.Bundle;
import android.os.PersistableBundle;

import com.google.android.youtube.player.YouTubeBaseActivity;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerView;
import com.melbevio.sport360.R;
import com.melbevio.sport360.util.IntentUtil;

public class YoutubeActivity extends YouTubeBaseActivity implements YouTubePlayer.OnInitializedListener, YouTubePlayer.PlayerStateChangeListener  {

	/**
	 * Passed to playerView.initialize; if initialization fails, onInitializationFailure opens the
	 * web page instead.
	 */
	public static final String API_KEY = "YOUR_YOUTUBE_API_KEY";
	
	String videoId = "-m3V8w_7vhk";
	
	YouTubePlayerView playerView;
	
	/**
	 * 0 until the web page is opened, then 1; any nonzero value makes onCreate and onResume finish
	 * the activity.
	 */
	int externalLaunched = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		try {
			super.onCreate(savedInstanceState);
			
			setContentView(R.layout.activity_youtube);
			
			if(savedInstanceState != null) {
				externalLaunched = savedInstanceState.getInt("mFinishOnCreate", 0);
			}
			
			videoId = getIntent().getStringExtra("VIDEO_ID");
			
			// A recreated activity that had already sent the user out, or one started without a
			// video id, closes at once without touching the player.
			if(externalLaunched != 0 || videoId == null) {
				finish();
				return;
			}
			
			playerView = (YouTubePlayerView)findViewById(R.id.youtube_player_view);
			playerView.initialize(API_KEY, this);
			
		} catch(Exception ex) {
			ex.printStackTrace();
		}
		
	}
	
	/**
	 * Opens the watch page at most once per activity, since the flag is set before the browser
	 * starts; a second error after that does nothing.
	 */
	private void openYoutubeOutApp() {
		
		try {
			if(externalLaunched == 0) {
				externalLaunched = 1;
				IntentUtil.openBrowser(this, "http://www.youtube.com/watch?v=" + videoId);
			}
		} catch(Exception ex) {
			ex.printStackTrace();
		}
		
	}
	
	
	YouTubePlayer youtubePlayer;
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		
		try {
			super.onRestoreInstanceState(savedInstanceState);
			
			if(savedInstanceState != null) {
				externalLaunched = savedInstanceState.getInt("mFinishOnCreate", 0);
			}

		} catch(Exception ex) {
			ex.printStackTrace();
		}
	}
	
	@Override
	public void onSaveInstanceState (Bundle outState) {
		try {
			super.onSaveInstanceState(outState);
			
			if(outState != null) {
				outState.putInt("mFinishOnCreate", externalLaunched);
			}
			
		} catch(Exception ex) {
			ex.printStackTrace();
		}
	}
	
	@Override
	public void onSaveInstanceState (Bundle outState, PersistableBundle outPersistentState) {
		try {
			super.onSaveInstanceState(outState, outPersistentState);
			
			if(outState != null) {
				outState.putInt("mFinishOnCreate", externalLaunched);
			}
		} catch(Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Ad, loading, start and end events need no action; only onLoaded drives playback.
	 */
	@Override
	public void onAdStarted() {
		
	}

	@Override
	public void onError(YouTubePlayer.ErrorReason errorReason) {
		try {
			// Network errors, declined restricted content and unexpected service disconnection
			// leave the player in place; every other reason opens the web page.
			if(errorReason != YouTubePlayer.ErrorReason.NETWORK_ERROR && errorReason != YouTubePlayer.ErrorReason.USER_DECLINED_RESTRICTED_CONTENT && errorReason != YouTubePlayer.ErrorReason.UNEXPECTED_SERVICE_DISCONNECTION) {
				openYoutubeOutApp();
			}
		} catch(Exception ex) {
			ex.printStackTrace();
		}
	}

	@Override
	public void onInitializationFailure(YouTubePlayer.Provider provider,
			YouTubeInitializationResult errorReason) {
		
		openYoutubeOutApp();
		
	}

	@Override
	public void onInitializationSuccess(YouTubePlayer.Provider provider,
			final YouTubePlayer player, boolean wasRestored) {
		
		if (player != null) {
			try {

				this.youtubePlayer = player;

				// The video is cued only on first initialization; a restored player keeps its
				// video. The listener is attached either way.
				if (!wasRestored) {
					player.cueVideo(videoId);
				}
				player.setPlayerStateChangeListener(this);

			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		
	}

	/**
	 * Plays as soon as the cued video finishes loading. youtubePlayer is null only if
	 * initialization never succeeded.
	 */
	@Override
	public void onLoaded(String videoId) {
		
		try {
			if(youtubePlayer != null) {
				youtubePlayer.play();
			}
		} catch(Exception ex) {
			ex.printStackTrace();
		}
		
	}

	@Override
	public void onLoading() {
		
	}

	@Override
	public void onVideoEnded() {
		
	}

	@Override
	public void onVideoStarted() {
		
	}
	
	@Override
	protected void onResume() {
		
		try {
			super.onResume();
			
			// Resuming with the flag at 1 ends the activity, so the previous screen shows again.
			if(externalLaunched > 0) {
				this.finish();
			}

		} catch(Exception ex) {
			ex.printStackTrace();
		}
		
	}

}
