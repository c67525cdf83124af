/*
 * Keeps the state shared by the video screen: the embedded YouTube player, the loaded playlist
 * response and current index, the current video id, and the access token and API client used for
 * ratings. Playlist navigation moves the index, fires the index-change listener and copies the new
 * item's video id, while setPlayerPlaylistItem and setPlayerVideo also load content and do nothing
 * until setPlayer has supplied a player. Rating reads and writes run as background tasks that
 * report a RESULT code to the caller's callback. Share text and the watch URI are built from
 * whichever video id was set last.
 */
package gov.ca.dmv.videos;

import android.net.Uri;
import android.util.Log;

import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerSupportFragment;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.services.youtube.YouTube;
import com.google.api.services.youtube.model.Playlist;
import com.google.api.services.youtube.model.PlaylistItem;
import com.google.api.services.youtube.model.PlaylistItemListResponse;

import gov.ca.dmv.async.YouTubeGetVideoRatingTask;
import gov.ca.dmv.async.YouTubeRateVideoTask;

import java.util.List;

public class YoutubeManager {

    public static final String TAG = "YoutubeManager";

    public interface EventListener {
        public void perform();
    }

    public interface OnActionCallback {
        public void perform(int result, Object... args);
    }

    /**
     * Result codes handed to OnActionCallback and compared against in the task listeners; success
     * is 0.
     */
    public static final int RESULT_FAILURE_PERMISSIONS = 1;
    public static final int RESULT_FAILURE_OTHER = 2;
    public static final int RESULT_SUCCESS = 0;

    private YouTubePlayerSupportFragment playerFragment;
    private YouTubePlayer player;
    private GoogleAccountCredential googleCredential;
    private List<String> scopes;
    private int type;
    private String channelUsername;
    private String developerKey;
    private String accessToken;

    private String videoId;

    /**
     * Starts at -1, so isCurrentPlaylistIndex matches no real item until an index is set.
     */
    private int playlistIndex = -1;
    private String playlistId;
    private Playlist playlist;
    private PlaylistItem playlistItem;
    private PlaylistItemListResponse playlistResponse;

    private YouTube youtube;

    private EventListener onPlaylistIndexChange;

    /// MEMBERS
    FragmentVideos fragmentVideos;

    public YoutubeManager() { }

    /**
     * fragmentVideos is only checked for null in the rating callbacks when permissions fail.
     */
    public YoutubeManager(FragmentVideos fragmentVideos) {
        this.fragmentVideos = fragmentVideos;
    }

    /**
     * Steps back one item: the index is changed and the listener fired before the list lookup, so
     * playlistResponse must be set and an earlier item must exist. Only videoId is updated;
     * nothing is loaded into the player here.
     */
    public void playerPlaylistPrevious() {
        int playlistIndex = getPlaylistIndex();
        playlistIndex--;
        setPlaylistIndex(playlistIndex);
        PlaylistItem item = playlistResponse.getItems().get(playlistIndex);
        videoId = item.getSnippet().getResourceId().getVideoId();
    }

    /**
     * Same as playerPlaylistPrevious but one item forward, for example index 3 becomes 4 and
     * videoId takes item 4's id; a later item must exist.
     */
    public void playerPlaylistNext() {
        int playlistIndex = getPlaylistIndex();
        playlistIndex++;
        setPlaylistIndex(playlistIndex);
        PlaylistItem item = playlistResponse.getItems().get(playlistIndex);
        videoId = item.getSnippet().getResourceId().getVideoId();
    }

    /**
     * Only logs; no state changes at the playlist end.
     */
    public void playerPlaylistEnd() {
        Log.d(TAG, "player.onPlaylistEnded()");
    }

    public void pausePlayer() {
        if (player != null) {
            player.pause();
        }
    }

    public boolean isCurrentPlaylist(String playlistId) {
        // With no current playlist, as after setPlayerVideo, every id gives false.
        return this.playlistId == null ? false : this.playlistId.equals(playlistId);
    }

    public boolean isCurrentPlaylistIndex(int index) {
        return this.playlistIndex == index;
    }

    public void setPlaylistIndex(int index) {
        playlistIndex = index;
        // Every index change, including from next and previous, passes through here so the
        // listener sees it.
        if( onPlaylistIndexChange != null ) onPlaylistIndexChange.perform();
    }

    public void setPlayerPlaylistItem(int index) {
        // Does nothing without a player; otherwise the index is stored first because the item
        // overload passes playlistIndex to loadPlaylist. For example, index 2 loads the item's
        // playlist at its third entry, starting at 0 ms.
        if(getPlayer() != null) {
            setPlaylistIndex(index);
            PlaylistItem item = playlistResponse.getItems().get(index);
            setPlayerPlaylistItem(item);
        }
    }

    public void setPlayerPlaylistItem(PlaylistItem item) {
        // Stored even when no player exists, so getYoutubeShareText can still use its title.
        playlistItem = item;
        if (getPlayer() != null) {
            videoId = item.getSnippet().getResourceId().getVideoId();
            playlistId = item.getSnippet().getPlaylistId();
            getPlayer().loadPlaylist(playlistId, playlistIndex, 0);
        }
    }

    public void setPlayerVideo(String url) {
        if (getPlayer() != null) {
            // The url argument is used directly as the video id given to loadVideo; playlistId is
            // cleared so isCurrentPlaylist returns false for every id.
            videoId = url;
            playlistId = null;
            getPlayer().loadVideo(videoId);
        }
    }

    /**
     * Runs a background task given the video id, the stored accessToken and the YouTube client;
     * the callback, when non-null, receives the result code and the rating string.
     */
    public void getVideoRating(final String videoId, final OnActionCallback actionCallback) {
        new YouTubeGetVideoRatingTask(new YouTubeGetVideoRatingTask.TaskListener() {
            @Override
            public void onFinished(int result, String rating) {
                boolean success = (result == YoutubeManager.RESULT_SUCCESS);
                Log.d(TAG, "[success = " + success + "] youtube video: " + videoId + " rating is currently: " + rating + "!");
                if (actionCallback != null) {
                    actionCallback.perform(result, rating);
                }
                if(!success) {
                    if(result == YoutubeManager.RESULT_FAILURE_PERMISSIONS) {
                        if(fragmentVideos != null) {
                        }
                    }
                }
            }
        }).execute(videoId, accessToken, youtube);
    }

    /**
     * Same pattern for writing a rating; the task reports only a code, so the callback gets back
     * the rating that was requested rather than one read from YouTube.
     */
    public void setVideoRating(final String videoId, final String rating, final OnActionCallback actionCallback) {
        Log.d(TAG,  "Attempting to LIKE video " + videoId );
        new YouTubeRateVideoTask(new YouTubeRateVideoTask.TaskListener() {
            @Override
            public void onFinished(int result) {
                boolean success = (result == YoutubeManager.RESULT_SUCCESS);
                Log.d(TAG, "[success = " + success + "] youtube video: " + videoId + " has been rated: " + rating + "!");
                if (actionCallback != null) {
                    actionCallback.perform(result, rating);
                }
                if (!success) {
                    if (result == YoutubeManager.RESULT_FAILURE_PERMISSIONS) {
                        if( fragmentVideos != null ) {
                        }
                    }
                }
            }
        }).execute(videoId, rating, accessToken, youtube);
    }

    public Uri getYoutubeVideoUri() {
        // Built from the current videoId, which the navigation and setPlayer methods keep updated.
        String url = "https://www.youtube.com/watch?v=" + getVideoId();
        return Uri.parse(url);
    }

    public String getYoutubeShareText() {
        String text = "";
        // For example, item title Intro and video id abc give the title, a spaced dash, then the
        // watch link ending in abc; without a stored playlist item only the link is returned.
        if(playlistItem != null) text += playlistItem.getSnippet().getTitle() + " - ";
        text += "https://www.youtube.com/watch?v=" + getVideoId();
        return text;
    }

    /// ACCESSORS
    public GoogleAccountCredential getGoogleCredential() {
        return googleCredential;
    }

    public void setGoogleCredential(GoogleAccountCredential googleCredential) {
        this.googleCredential = googleCredential;
    }

    public List<String> getScopes() {
        return scopes;
    }

    public void setScopes(List<String> scopes) {
        this.scopes = scopes;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getChannelUsername() {
        return channelUsername;
    }

    public void setChannelUsername(String channelUsername) {
        this.channelUsername = channelUsername;
    }

    public String getDeveloperKey() {
        return developerKey;
    }

    public void setDeveloperKey(String developerKey) {
        this.developerKey = developerKey;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public YouTubePlayerSupportFragment getPlayerFragment() {
        return playerFragment;
    }

    public void setPlayerFragment(YouTubePlayerSupportFragment playerFragment) {
        this.playerFragment = playerFragment;
    }

    public YouTubePlayer getPlayer() {
        return player;
    }

    public void setPlayer(YouTubePlayer player) {
        this.player = player;
    }

    public Playlist getPlaylist() {
        return playlist;
    }

    public void setPlaylist(Playlist playlist) {
        this.playlist = playlist;
    }

    public PlaylistItemListResponse getPlaylistResponse() {
        return playlistResponse;
    }

    public void setPlaylistResponse(PlaylistItemListResponse playlistResponse) {
        this.playlistResponse = playlistResponse;
    }

    public String getPlaylistId() {
        return playlistId;
    }

    public void setPlaylistId(String playlistId) {
        this.playlistId = playlistId;
    }

    public int getPlaylistIndex() {
        return playlistIndex;
    }

    public YouTube getYoutube() {
        return youtube;
    }

    public void setYoutube(YouTube youtube) {
        this.youtube = youtube;
    }

    public String getVideoId() {
        return videoId;
    }

    public void setVideoId(String videoId) {
        this.videoId = videoId;
    }

    /**
     * Fired by setPlaylistIndex on every index change; null stops notifications.
     */
    public void setOnPlaylistIndexChange(EventListener onPlaylistIndexChange) {
        this.onPlaylistIndexChange = onPlaylistIndexChange;
    }
}
