// Stand-in for the YouTube Android Player API's player and its listeners (see YouTubePlayerView).
package com.google.android.youtube.player;

public interface YouTubePlayer {

    void cueVideo(String videoId);

    void play();

    void setPlayerStateChangeListener(PlayerStateChangeListener listener);

    interface Provider {
    }

    interface OnInitializedListener {
        void onInitializationSuccess(Provider provider, YouTubePlayer player, boolean wasRestored);

        void onInitializationFailure(Provider provider, YouTubeInitializationResult errorReason);
    }

    interface PlayerStateChangeListener {
        void onLoading();

        void onLoaded(String videoId);

        void onAdStarted();

        void onVideoStarted();

        void onVideoEnded();

        void onError(ErrorReason errorReason);
    }

    /**
     * Only three reasons exist in this stub, while the real API's enum has more, such as
     * NOT_PLAYABLE and UNKNOWN.
     */
    enum ErrorReason {
        NETWORK_ERROR,
        USER_DECLINED_RESTRICTED_CONTENT,
        UNEXPECTED_SERVICE_DISCONNECTION
    }
}
