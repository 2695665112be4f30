// Stand-in for android-youtube-player core (com.pierfrancescosoffritti.androidyoutubeplayer:core, not used
// here): a view with no web player behind it, so no video loads and the player never reports ready.
package com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners;

public interface YouTubePlayerFullScreenListener {
    void onYouTubePlayerEnterFullScreen();

    void onYouTubePlayerExitFullScreen();
}
