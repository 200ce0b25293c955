// Stand-in for the YouTube Android Player API's view: renders nothing; initialize hands the
// listener a player whose cue and play report loading, loaded and started to its state listener,
// each on the main thread after the call, as a real player would, and logs them (tag YouTubePlayer).
package com.google.android.youtube.player;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.FrameLayout;

public class YouTubePlayerView extends FrameLayout implements YouTubePlayer.Provider {

    private final Handler handler = new Handler(Looper.getMainLooper());

    public YouTubePlayerView(Context context) {
        super(context);
    }

    public YouTubePlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void initialize(String developerKey, final YouTubePlayer.OnInitializedListener listener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onInitializationSuccess(YouTubePlayerView.this, new Player(), false);
            }
        });
    }

    private class Player implements YouTubePlayer {

        private PlayerStateChangeListener stateListener;
        private String videoId;

        @Override
        public void cueVideo(final String videoId) {
            this.videoId = videoId;
            report(new Runnable() {
                @Override
                public void run() {
                    stateListener.onLoading();
                    Log.d("YouTubePlayer", "loaded " + videoId);
                    stateListener.onLoaded(videoId);
                }
            });
        }

        @Override
        public void play() {
            if (videoId != null) {
                report(new Runnable() {
                    @Override
                    public void run() {
                        Log.d("YouTubePlayer", "started " + videoId);
                        stateListener.onVideoStarted();
                    }
                });
            }
        }

        @Override
        public void setPlayerStateChangeListener(PlayerStateChangeListener listener) {
            stateListener = listener;
        }

        private void report(final Runnable event) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (stateListener != null) {
                        event.run();
                    }
                }
            });
        }
    }
}
