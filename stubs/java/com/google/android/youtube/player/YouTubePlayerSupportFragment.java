// Stand-in for the YouTube Android Player API's YouTubePlayerSupportFragment: a support Fragment whose
// initialize() reports success with its one stand-in YouTubePlayer (or the result a test sets); its view is a black
// screen naming what plays.
package com.google.android.youtube.player;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class YouTubePlayerSupportFragment extends Fragment implements YouTubePlayer.Provider {
    private static YouTubeInitializationResult initializationResult = YouTubeInitializationResult.SUCCESS;
    private final YouTubePlayer player = new YouTubePlayer();

    public YouTubePlayerSupportFragment() {}

    /** Test only: the result that the next initialize() calls report (a device without a working YouTube app). */
    public static void setInitializationResult(YouTubeInitializationResult result) {
        initializationResult = result;
    }

    /** Reports the result on the main thread; on success, called again, it hands over the same player. */
    public void initialize(String developerKey, final YouTubePlayer.OnInitializedListener listener) {
        // The developer key is not checked, unlike the real fragment. wasRestored is always false,
        // while the real fragment passes true when it restores its player.
        final YouTubeInitializationResult result = initializationResult;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (result == YouTubeInitializationResult.SUCCESS) listener.onInitializationSuccess(this, player, false);
            else listener.onInitializationFailure(this, result);
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TextView screen = new TextView(inflater.getContext());
        screen.setBackgroundColor(Color.BLACK);
        screen.setTextColor(Color.WHITE);
        screen.setGravity(Gravity.CENTER);
        screen.setMinHeight((int) (180 * inflater.getContext().getResources().getDisplayMetrics().density));
        player.showOn(screen);
        return screen;
    }
}
