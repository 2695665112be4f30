// Stand-in for android-youtube-player core (com.pierfrancescosoffritti.androidyoutubeplayer:core, not used
// here): a view with no web player behind it, so no video loads and the player never reports ready.
package com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.YouTubePlayerFullScreenListener;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.YouTubePlayerListener;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.ui.PlayerUiController;

import java.util.ArrayList;
import java.util.List;

public class YouTubePlayerView extends FrameLayout implements LifecycleObserver {
    private final List<YouTubePlayerListener> listeners = new ArrayList<>();
    private final List<YouTubePlayerFullScreenListener> fullScreenListeners = new ArrayList<>();
    private boolean fullScreen;
    private boolean released;

    /**
     * Records each choice in an array that nothing reads, so no control appears or hides; the
     * library's controller shows and hides its views.
     */
    private final PlayerUiController uiController = new PlayerUiController() {
        private final boolean[] shown = new boolean[9];

        private PlayerUiController set(int i, boolean b) { shown[i] = b; return this; }

        @Override public PlayerUiController showUi(boolean show) { return set(0, show); }
        @Override public PlayerUiController showPlayPauseButton(boolean show) { return set(1, show); }
        @Override public PlayerUiController showVideoTitle(boolean show) { return set(2, show); }
        @Override public PlayerUiController showYouTubeButton(boolean show) { return set(3, show); }
        @Override public PlayerUiController showFullscreenButton(boolean show) { return set(4, show); }
        @Override public PlayerUiController showCurrentTime(boolean show) { return set(5, show); }
        @Override public PlayerUiController showDuration(boolean show) { return set(6, show); }
        @Override public PlayerUiController showSeekBar(boolean show) { return set(7, show); }
        @Override public PlayerUiController showBufferingProgress(boolean show) { return set(8, show); }
    };

    public YouTubePlayerView(Context context) { this(context, null); }

    public YouTubePlayerView(Context context, AttributeSet attrs) { this(context, attrs, 0); }

    public YouTubePlayerView(Context context, AttributeSet attrs, int defStyleAttr) { super(context, attrs, defStyleAttr); }

    /** Keeps the listener; with no web player here it is never told that a player is ready. */
    public boolean addYouTubePlayerListener(YouTubePlayerListener listener) {
        return !released && listeners.add(listener);
    }

    public boolean removeYouTubePlayerListener(YouTubePlayerListener listener) { return listeners.remove(listener); }

    public PlayerUiController getPlayerUiController() { return uiController; }

    public boolean addFullScreenListener(YouTubePlayerFullScreenListener listener) { return fullScreenListeners.add(listener); }

    /**
     * Here this only flips the flag and tells the listeners; the library's view also resizes
     * itself to fill its parent.
     */
    public void enterFullScreen() {
        if (fullScreen) return;
        fullScreen = true;
        for (YouTubePlayerFullScreenListener l : new ArrayList<>(fullScreenListeners)) l.onYouTubePlayerEnterFullScreen();
    }

    public void exitFullScreen() {
        if (!fullScreen) return;
        fullScreen = false;
        for (YouTubePlayerFullScreenListener l : new ArrayList<>(fullScreenListeners)) l.onYouTubePlayerExitFullScreen();
    }

    public boolean isFullScreen() { return fullScreen; }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public void release() {
        released = true;
        listeners.clear();
    }
}
