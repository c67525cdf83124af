/*
 * Robolectric tests of the Videos screen. They read the fragment's private youtubeManager field by
 * reflection to reach the player, the playlists and the loaded items. Playlist rows sit in
 * videosPlaylistsLayoutBody. Tapping a row swaps in the player layout, whose video tiles sit in
 * playlistScrollViewBody, and screen() reads the player fragment's view as text: a play sign, the
 * playlist ID and "#" with the index. selected() finds the single highlighted child by its
 * background resource, and choose() drives the long-press dialog. clear() resets
 * ReplacementServer.failPaths and the YouTube initialization result after each test, because both
 * are static and would otherwise carry over into the next test.
 */
package gov.ca.dmv.videos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerSupportFragment;
import com.google.api.services.youtube.model.PlaylistItemSnippet;
import com.google.api.services.youtube.model.PlaylistSnippet;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

import gov.ca.dmv.AppRun;
import gov.ca.dmv.R;
import gov.ca.dmv.main.MainActivity;
import gov.ca.dmv.stubs.ReplacementServer;

/** The Videos screen (drawer row 6) on the replacement server's YouTube data and the player stand-in. */
@RunWith(RobolectricTestRunner.class)
public class VideosTest {
    /**
     * ID of the "Driving Tips" playlist, the first row; it appears in the expected URLs and share
     * texts.
     */
    private static final String TIPS = "PLcadmv00000000000000000000000001";
    /**
     * Start of each video URL; the tests add the video ID and then "&list=" with the playlist ID.
     */
    private static final String WATCH = "https://www.youtube.com/watch?v=";
    private MainActivity activity;

    @After
    public void clear() {
        ReplacementServer.failPaths.clear();
        // SUCCESS is put back because recoverablePlayerFailureShowsTheErrorPanel sets
        // SERVICE_MISSING on this static setting.
        YouTubePlayerSupportFragment.setInitializationResult(YouTubeInitializationResult.SUCCESS);
    }

    private void open() throws Exception {
        activity = AppRun.launch().get();
        AppRun.tapDrawerRow(activity, 6);
    }

    private YoutubeManagerJSON manager() {
        // The field is read by name through ReflectionHelpers, so renaming it in FragmentVideos
        // breaks these tests only when they run, not when they compile.
        return ReflectionHelpers.getField(activity.getSupportFragmentManager().findFragmentByTag(FragmentVideos.FRAGMENT_TAG), "youtubeManager");
    }

    private ViewGroup rows() {
        return (ViewGroup) activity.findViewById(R.id.videosPlaylistsLayoutBody);
    }

    private ViewGroup tiles() {
        return (ViewGroup) activity.findViewById(R.id.playlistScrollViewBody);
    }

    private View view(int id) {
        return activity.findViewById(id);
    }

    private List<String> texts(int id) {
        return AppRun.visibleTexts(view(id));
    }

    /** What the player's screen shows: the playlist and index it plays. */
    private String screen() {
        // The cast works only because the player fragment's view here is a TextView.
        return ((TextView) manager().getPlayerFragment().getView()).getText().toString();
    }

    /** Opens the playlist "Driving Tips" and taps its video at index; returns the player. */
    private YouTubePlayer play(int index) throws Exception {
        // The index starts at 0, so play(1) plays the second video: the screen shows "#1" and the
        // video ID is tipsVideo02.
        open();
        AppRun.tap(rows().getChildAt(0));
        AppRun.tap(tiles().getChildAt(index));
        return manager().getPlayer();
    }

    /** The index of the one highlighted child, -1 if none. */
    private int selected(ViewGroup list) {
        // Looks at every child; the inner assert fails the test as soon as a second child carries
        // the selected background, so the returned index is also the only one.
        int found = -1;
        for (int i = 0; i < list.getChildCount(); i++) {
            if (shadowOf(list.getChildAt(i).getBackground()).getCreatedFromResId() == R.drawable.item_ripple_selected_background) {
                assertEquals("one highlight", -1, found);
                found = i;
            }
        }
        return found;
    }

    /** A finger held on the view past the long-press time, lifted, then the dialog row picked; returns what was started. */
    private Intent choose(View view, int row) {
        // Row 0 of the dialog plays inside the app and starts nothing, so for that row the result
        // is null and the tests check the player instead.
        AppRun.longPress(view);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        AppRun.choose(row);
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void showsTheChannelsPlaylists() throws Exception {
        open();
        assertEquals("Videos", activity.getToolbar().getTitle().toString());
        assertEquals(3, rows().getChildCount());
        // Each row shows three texts: title, channel and the date with the month first.
        assertEquals(List.of("Driving Tips", "California DMV", "5/4/2016"), AppRun.visibleTexts(rows().getChildAt(0)));
        // Index 3 across the whole list is the first text of the second row, since row 0
        // contributes three texts.
        assertEquals("REAL ID", texts(R.id.videosPlaylistsLayoutBody).get(3));
        ImageView thumbnail = rows().getChildAt(0).findViewById(R.id.thumbnail);
        // Picasso loads on threads of its own, in batches on the app's clock: wait for the placeholder (48 high) to go.
        for (int i = 0; i < 20 && ((BitmapDrawable) thumbnail.getDrawable()).getBitmap().getHeight() == 48; i++) {
            AppRun.animate();
        }
        // The loaded thumbnail is 36 high, against 48 for the placeholder.
        assertEquals(36, ((BitmapDrawable) thumbnail.getDrawable()).getBitmap().getHeight());
    }

    @Test
    public void spanishDatesPutTheDayFirst() throws Exception {
        // With Spanish stored, the day comes first: 5/4/2016 becomes 4/5/2016 in the playlist rows
        // and in the video tiles.
        AppRun.storeSpanish(true);
        open();
        assertEquals("4/5/2016", AppRun.visibleTexts(rows().getChildAt(0)).get(2));
        assertEquals("10/1/2017", AppRun.visibleTexts(rows().getChildAt(1)).get(2));
        AppRun.tap(rows().getChildAt(0));
        assertEquals("4/5/2016", AppRun.visibleTexts(tiles().getChildAt(0)).get(1));
    }

    @Test
    public void failedLoadOffersRetry() throws Exception {
        // A failing channels request leaves no rows and shows the snackbar, and its Retry loads
        // all three rows.
        ReplacementServer.failPaths.add("/youtube/v3/channels");
        open();
        assertEquals(0, rows().getChildCount());
        assertEquals(List.of("Could not load the data. Check your connection.", "Retry"), texts(R.id.snackbarContainer));
        ReplacementServer.failPaths.clear();
        AppRun.tapText(view(R.id.snackbarContainer), "Retry");
        assertEquals(3, rows().getChildCount());
        assertEquals(List.of(), texts(R.id.snackbarContainer));
    }

    @Test
    public void failedLoadRunsAgainWhenTheScreenIsShownAgain() throws Exception {
        // The failed playlists load is not kept: leaving and reopening the screen once the path
        // has been cleared loads all three rows.
        ReplacementServer.failPaths.add("/youtube/v3/playlists");
        open();
        ReplacementServer.failPaths.clear();
        AppRun.back(activity);
        AppRun.tapDrawerRow(activity, 6);
        assertEquals(3, rows().getChildCount());
    }

    @Test
    public void channelLineOpensTheChannel() throws Exception {
        open();
        AppRun.tap(rows().getChildAt(1).findViewById(R.id.channelContainer));
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://www.youtube.com/user/CADMV", intent.getDataString());
    }

    /** A playlist whose load ends after the screen was made again (the activity recreated) crashes nothing. */
    @Test
    public void playlistLoadEndingAfterRecreation() throws Exception {
        ActivityController<MainActivity> controller = AppRun.launch();
        activity = controller.get();
        AppRun.tapDrawerRow(activity, 6);
        // performClick starts the playlist load without settling, so the load ends only in the
        // settle that follows recreate.
        rows().getChildAt(1).performClick();
        controller.recreate();
        AppRun.settle();
        // After recreate, the controller holds a new activity, and the old reference would point
        // at the destroyed one.
        activity = controller.get();
        assertEquals(3, rows().getChildCount());
    }

    @Test
    public void playlistOpensInThePlayerView() throws Exception {
        open();
        AppRun.tap(rows().getChildAt(1));
        assertEquals(View.GONE, view(R.id.videosPlaylistsLayout).getVisibility());
        assertTrue(view(R.id.videosPlayerLayout).isShown());
        assertEquals(4, tiles().getChildCount());
        assertEquals(List.of("What Is REAL ID?", "1/10/2017"), AppRun.visibleTexts(tiles().getChildAt(0)));
        // The tapped row (index 1) is the highlighted one; sharing stays disabled until a video
        // plays.
        assertEquals(1, selected(rows()));
        assertFalse(view(R.id.youtubeShareButton).isEnabled());
    }

    @Test
    public void videoPlaysAndNextPreviousMoveTheHighlight() throws Exception {
        YouTubePlayer player = play(1);
        assertEquals("\u25B6 " + TIPS + " #1", screen());
        assertTrue(player.isPlaying());
        assertEquals(1, selected(tiles()));
        assertTrue(view(R.id.youtubeAppButton).isEnabled());
        assertTrue(view(R.id.youtubeShareButton).isEnabled());
        assertFalse(view(R.id.youtubeLikeButton).isEnabled());
        assertFalse(view(R.id.youtubeDislikeButton).isEnabled());
        // next moves the highlight from 1 to 2 and the video to tipsVideo03; the two previous
        // calls then go 2 to 1 to 0.
        player.next();
        assertEquals(2, selected(tiles()));
        assertEquals("tipsVideo03", manager().getVideoId());
        player.previous();
        player.previous();
        assertEquals(0, selected(tiles()));
        assertEquals("tipsVideo01", manager().getVideoId());
    }

    @Test
    public void playlistLongPressDialog() throws Exception {
        open();
        // Dialog rows: 1 opens the playlist in YouTube, 2 shares it, and 0 opens it in the app's
        // player.
        Intent open = choose(rows().getChildAt(0), 1);
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("https://www.youtube.com/playlist?list=" + TIPS, open.getDataString());
        assertFalse("the long press alone opens nothing", view(R.id.videosPlayerLayout).isShown());
        Intent share = choose(rows().getChildAt(0), 2);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("Driving Tips - https://www.youtube.com/playlist?list=" + TIPS, share.getStringExtra(Intent.EXTRA_TEXT));
        assertNull(choose(rows().getChildAt(0), 0));
        assertTrue(view(R.id.videosPlayerLayout).isShown());
    }

    @Test
    public void videoLongPressDialog() throws Exception {
        YouTubePlayer player = play(0);
        Intent open = choose(tiles().getChildAt(2), 1);
        assertEquals(WATCH + "tipsVideo03&list=" + TIPS, open.getDataString());
        // After dialog rows 1 and 2 the player is still at #0; only row 0 switches it to #2 and
        // moves the highlight.
        assertEquals("the long press alone plays nothing", "\u25B6 " + TIPS + " #0", screen());
        Intent share = choose(tiles().getChildAt(2), 2);
        assertEquals("Roundabouts Explained - " + WATCH + "tipsVideo03&list=" + TIPS, share.getStringExtra(Intent.EXTRA_TEXT));
        assertNull(choose(tiles().getChildAt(2), 0));
        assertEquals("\u25B6 " + TIPS + " #2", screen());
        assertEquals(2, selected(tiles()));
    }

    @Test
    public void youtubeAndShareButtons() throws Exception {
        play(1);
        AppRun.tap(view(R.id.youtubeAppButton));
        // The URL is that of the video now playing, tipsVideo02 for index 1, with its playlist.
        assertEquals(WATCH + "tipsVideo02&list=" + TIPS, shadowOf(activity).getNextStartedActivity().getDataString());
        AppRun.tap(view(R.id.youtubeShareButton));
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals("text/plain", share.getType());
        assertEquals("Driving in Fog - " + WATCH + "tipsVideo02&list=" + TIPS, share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void backPausesAndReturnsToPlaylists() throws Exception {
        YouTubePlayer player = play(0);
        assertTrue(player.isPlaying());
        // The first back pauses playback and returns to the playlists; the second leaves the
        // screen for Home.
        AppRun.back(activity);
        assertFalse(player.isPlaying());
        assertTrue(view(R.id.videosPlaylistsLayout).isShown());
        assertEquals(View.GONE, view(R.id.videosPlayerLayout).getVisibility());
        AppRun.back(activity);
        assertEquals("Home", activity.getToolbar().getTitle().toString());
    }

    @Test
    public void playbackStartingBehindThePlaylistsIsPaused() throws Exception {
        open();
        AppRun.tap(rows().getChildAt(0));
        // Back comes right after the click, before any settle, so playback starts while the
        // playlists are showing; the video is still #0 but has to be paused.
        tiles().getChildAt(0).performClick();
        AppRun.back(activity);
        assertEquals("\u25B6 " + TIPS + " #0", screen());
        assertFalse(manager().getPlayer().isPlaying());
    }

    @Test
    public void recoverablePlayerFailureShowsTheErrorPanel() throws Exception {
        // SERVICE_MISSING makes the player's initialization fail in a way the user can fix, so the
        // panel offers an update and its button opens a dialog.
        YouTubePlayerSupportFragment.setInitializationResult(YouTubeInitializationResult.SERVICE_MISSING);
        open();
        AppRun.tap(rows().getChildAt(0));
        assertEquals(List.of("The YouTube player is not available.", "Update YouTube"), texts(R.id.youtubePlayerFragmentContainer));
        AppRun.tap(view(R.id.retry_button));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void parsesPlaylistsAndItems() throws Exception {
        open();
        AppRun.tap(rows().getChildAt(1));
        // get(0) is Driving Tips; the items fetched last belong to the second row's playlist,
        // which was just tapped.
        PlaylistSnippet playlist = manager().getPlaylists().get(0).getSnippet();
        assertEquals(TIPS, manager().getPlaylists().get(0).getId());
        assertEquals("UCcadmv0000000000000000A", playlist.getChannelId());
        assertEquals("Short tips for safer driving.", playlist.getDescription());
        assertEquals("http://feeds.example/m7/yt/tipsVideo01.png", playlist.getThumbnails().getHigh().getUrl());
        assertEquals(360L, (long) playlist.getThumbnails().getHigh().getHeight());
        PlaylistItemSnippet item = manager().getPlaylistResponse().getItems().get(3).getSnippet();
        assertEquals(3L, (long) item.getPosition());
        assertEquals("realIdVid04", item.getResourceId().getVideoId());
        assertEquals("PLcadmv00000000000000000000000002", item.getPlaylistId());
        assertEquals("", item.getDescription());
        // The published time is read as epoch milliseconds.
        assertEquals(1487696400000L, item.getPublishedAt().getValue());
    }

    @Test
    public void shareTextsAndUrisOutsideTheLoadedLists() throws Exception {
        open();
        YoutubeManagerJSON manager = manager();
        // For IDs outside the loaded lists, the share text is the bare URL with no title in front
        // and no list parameter, and the URI methods return null when either argument is null.
        assertEquals(WATCH + "tipsVideo01", manager.getYoutubeVideoShareText("tipsVideo01"));
        assertEquals("https://www.youtube.com/playlist?list=PLother", manager.getYoutubePlaylistShareText("PLother"));
        assertNull(manager.getYoutubeVideoUri("tipsVideo01", null));
        assertNull(manager.getYoutubeVideoUri(null, TIPS));
        assertNull(manager.getYoutubePlaylistUri(null));
    }

    @Test
    public void tapsOnTheCurrentPlaylistOrVideo() throws Exception {
        YouTubePlayer player = play(1);
        // Tapping the tile that is already playing must not load it again, so the player keeps
        // playing.
        tiles().getChildAt(1).performClick();
        assertTrue("the playing video is not loaded again", player.isPlaying());
        AppRun.back(activity);
        AppRun.tap(rows().getChildAt(0));
        assertEquals("the current playlist is shown as it was", 1, selected(tiles()));
        AppRun.back(activity);
        // A different playlist replaces the current one: its second tile plays as "#1" of the
        // third playlist.
        AppRun.tap(rows().getChildAt(2));
        AppRun.tap(tiles().getChildAt(1));
        assertEquals("\u25B6 PLcadmv00000000000000000000000003 #1", screen());
        AppRun.back(activity);
        // With playlistItems failing, tapping a row leaves the playlists showing instead of
        // opening the player.
        ReplacementServer.failPaths.add("/youtube/v3/playlistItems");
        AppRun.tap(rows().getChildAt(1));
        assertTrue("a failed playlist load stays on the playlists", view(R.id.videosPlaylistsLayout).isShown());
    }
}
