// Stand-in for the YouTube Android Player API's YouTubePlayer: plays nothing; shows the playlist or video and the
// index it is given on its fragment's screen and reports loading, playing, next and previous to the listeners set
// (on the main thread).
package com.google.android.youtube.player;

import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

public class YouTubePlayer {

    public interface Provider {}

    public interface OnInitializedListener {
        void onInitializationSuccess(Provider provider, YouTubePlayer player, boolean wasRestored);
        void onInitializationFailure(Provider provider, YouTubeInitializationResult result);
    }

    public interface PlaylistEventListener {
        void onPrevious();
        void onNext();
        void onPlaylistEnded();
    }

    public interface PlayerStateChangeListener {
        void onLoading();
        void onLoaded(String videoId);
        void onAdStarted();
        void onVideoStarted();
        void onVideoEnded();
        void onError(ErrorReason reason);
    }

    public interface PlaybackEventListener {
        void onPlaying();
        void onPaused();
        void onStopped();
        void onBuffering(boolean isBuffering);
        void onSeekTo(int newPositionMillis);
    }

    public enum PlayerStyle { DEFAULT, MINIMAL, CHROMELESS }

    public enum ErrorReason { UNKNOWN }

    private final Handler main = new Handler(Looper.getMainLooper());
    private PlaylistEventListener playlistEventListener;
    private PlayerStateChangeListener playerStateChangeListener;
    private PlaybackEventListener playbackEventListener;
    private String playlistId, videoId;
    private int index;
    private boolean playing;
    /** The fragment's last view, which shows what is loaded; null before it has one. */
    private TextView screen;

    YouTubePlayer() {}

    public void setPlaylistEventListener(PlaylistEventListener listener) {
        playlistEventListener = listener;
    }

    public void setPlayerStateChangeListener(PlayerStateChangeListener listener) {
        playerStateChangeListener = listener;
    }

    public void setPlaybackEventListener(PlaybackEventListener listener) {
        playbackEventListener = listener;
    }

    /** The black screen has no controls to style. */
    public void setPlayerStyle(PlayerStyle style) {
    }

    /**
     * timeMillis is ignored; the real player starts the video at that time.
     */
    public void loadPlaylist(String playlistId, int startIndex, int timeMillis) {
        this.playlistId = playlistId;
        videoId = null;
        index = startIndex;
        start();
    }

    public void loadVideo(String videoId) {
        playlistId = null;
        this.videoId = videoId;
        index = 0;
        start();
    }

    public void pause() {
        if (!playing) return;
        playing = false;
        if (playbackEventListener != null) playbackEventListener.onPaused();
    }

    /** Moves to the next video of the playlist. */
    public void next() {
        index++;
        if (playlistEventListener != null) playlistEventListener.onNext();
        start();
    }

    /** Moves to the previous video of the playlist. */
    public void previous() {
        index--;
        if (playlistEventListener != null) playlistEventListener.onPrevious();
        start();
    }

    public boolean isPlaying() {
        return playing;
    }

    void showOn(TextView screen) {
        this.screen = screen;
        show();
    }

    private void show() {
        if (screen == null) return;
        screen.setText(playlistId != null ? "\u25B6 " + playlistId + " #" + index
                : videoId != null ? "\u25B6 " + videoId : "");
    }

    /** Loading at once, playing once buffered (half a second later, as a device's player takes a moment). */
    private void start() {
        playing = false;
        show();
        if (playerStateChangeListener != null) playerStateChangeListener.onLoading();
        // Only onLoading and onPlaying are ever reported. The real player also sends onLoaded and
        // onVideoStarted, and onPlaylistEnded at the end of a playlist, but none of these come
        // here.
        main.postDelayed(() -> {
            playing = true;
            if (playbackEventListener != null) playbackEventListener.onPlaying();
        }, 500);
    }
}
