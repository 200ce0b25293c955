// Stand-in for the YouTube Android Player API's initialisation failure reasons; the stand-in
// player always initialises, so no failure is ever handed out.
package com.google.android.youtube.player;

public enum YouTubeInitializationResult {
    SERVICE_MISSING
}
