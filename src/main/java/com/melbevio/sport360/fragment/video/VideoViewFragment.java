/*
 * Plays one video, whose URL comes from the Extra given to setExtra, in a VideoView with a
 * MediaController, using the loading and error views of BaseFragment. loadData wires the
 * controller and the three player listeners and starts playback. onPrepared starts the player and
 * renders. onError shows an error, turns off showControls and pops the back stack, while
 * onCompletion shows the controller. onPause pauses the video and may show a rewarded ad held in a
 * static field shared by all instances. setExtra must run before loadData, and onCreateView must
 * run before loadData so that videoView is set.
 */
package com.melbevio.sport360.fragment.video;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.MediaController;
import android.widget.VideoView;

import com.noqoush.adfalcon.android.sdk.video.reward.ADFRewardedVideoAd;
import com.melbevio.sport360.R;
import com.melbevio.sport360.fragment.BaseFragment;
import com.melbevio.sport360.model.Extra;

import java.util.Calendar;

public class VideoViewFragment extends BaseFragment implements
        MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener {

    /**
     * Static, so one ad object is shared by every instance of this fragment; onPause shows it when
     * it reports ready.
     */
    static ADFRewardedVideoAd rewardedVideoAd;
    /**
     * Set by onPause to the current time in epoch milliseconds each time it shows the ad.
     */
    static long lastAdShownMillis;
    VideoView videoView;
    MediaController mediaController;
    private Extra extra;
    /**
     * Cleared by onError, so after a playback failure neither the end-of-video controller nor the
     * ad on pause is shown.
     */
    boolean showControls = true;

    public Extra getExtra() {
        return extra;
    }

    @Override
    public void hideViewsForLoading() {

    }

    @Override
    public void loadData() {
        try {
            showLoadingView();
            // A new controller is built on each load and anchored to videoView; if videoView is
            // still null, the exception lands in the catch and the error view is shown.
            mediaController = new MediaController(getContext());
            mediaController.setAnchorView(videoView);
            mediaController.setMediaPlayer(videoView);
            // Throws if setExtra was never called; the catch below turns that into the error view.
            Uri videoUri = Uri.parse(getExtra().getVideoUrl());
            videoView.setMediaController(mediaController);
            videoView.setVideoURI(videoUri);

            videoView.setOnPreparedListener(this);
            videoView.setOnErrorListener(this);
            videoView.setOnCompletionListener(this);

            // Playback is requested before the player is prepared; onPrepared calls start again on
            // the prepared player.
            videoView.start();
        } catch (Exception e) {
            e.printStackTrace();
            showErrorView();
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        try {
            if (showControls) {
                // Shows the controller at the end of the video so the user can replay or seek.
                mediaController.show();
            }
        } catch (Exception ignore) {
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated once and reused on later onCreateView calls; videoView is looked up
        // each time, since onDestroyView drops it.
        if (this.container == null) {
            this.container = (ViewGroup) inflater.inflate(
                    R.layout.fragment_video, container, false);
        }
        videoView = (VideoView) this.container.findViewById(R.id.videoview);
        return this.container;
    }

    @Override
    public void onDestroyView() {
        try {
            super.onDestroyView();
            // Pauses, then stops playback and drops the view; later onPause or onResume calls
            // throw and are caught until onCreateView looks videoView up again.
            videoView.pause();
            videoView.stopPlayback();
            videoView = null;
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        // Returning false makes the player also call onCompletion; showControls is cleared first,
        // so that call does not show the controller.
        showErrorView(false, R.string.failed_to_play_video);
        showControls = false;
        getFragmentManager().popBackStack();
        return false;
    }

    @Override
    public void onPause() {
        try {
            super.onPause();
            videoView.pause();
            // The ad is shown only while playback has not failed and only once the ad reports
            // ready; any exception, including one from the ad, is printed and swallowed.
            if (showControls && rewardedVideoAd.isReady()) {
                rewardedVideoAd.show(getActivity());
                lastAdShownMillis = Calendar.getInstance().getTimeInMillis();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        try {
            mp.start();
            renderData();
        } catch (Exception ignore) {
        }

    }

    @Override
    public void onResume() {
        try {
            super.onResume();
            videoView.resume();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void retryAgain() {

    }

    public VideoViewFragment setExtra(Extra extra) {
        this.extra = extra;
        return this;
    }

    @Override
    public void showViewsForLoading() {
        try {
            videoView.setVisibility(View.VISIBLE);
        } catch (Exception ignore) {
        }
    }
}
