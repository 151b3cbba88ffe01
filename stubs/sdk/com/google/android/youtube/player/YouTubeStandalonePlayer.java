/*
 * Stand-in for the video player library's standalone player (not served): createVideoIntent gives
 * an intent that names the video and the developer key. No player is here to answer it.
 */
package com.google.android.youtube.player;

import android.app.Activity;
import android.content.Intent;

public final class YouTubeStandalonePlayer {

    public static final String ACTION_PLAY_VIDEO = "com.google.android.youtube.player.PLAY_VIDEO";
    public static final String EXTRA_VIDEO_ID = "video_id";
    public static final String EXTRA_DEVELOPER_KEY = "developer_key";

    private YouTubeStandalonePlayer() {
    }

    public static Intent createVideoIntent(Activity activity, String developerKey, String videoId) {
        return new Intent(ACTION_PLAY_VIDEO)
                .putExtra(EXTRA_VIDEO_ID, videoId)
                .putExtra(EXTRA_DEVELOPER_KEY, developerKey);
    }
}
