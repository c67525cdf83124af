/*
 * Loads a YouTube channel's playlists and one playlist's items from the YouTube Data API, and
 * drives an embedded YouTube player over the loaded playlist. In public mode, list responses are
 * read as cached JSON and rebuilt as the API client's model objects; other access modes go through
 * separate task classes. Loading playlists takes two stages: the channel name from resources is
 * resolved to a channel id, then that id's playlists are fetched, and the outcome is reported
 * through an OnActionCallback. The parsed playlists, the current playlist response, its id, the
 * playing index and the video id are fields shared by the player handlers, the lookup methods and
 * the share-text builders. A player fragment and a developer key must be set before
 * initializePlayer, and selecting an item needs a playlist response already loaded.
 */
package gov.ca.dmv.videos;

import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerSupportFragment;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.util.DateTime;
import com.google.api.services.youtube.YouTube;
import com.google.api.services.youtube.model.Playlist;
import com.google.api.services.youtube.model.PlaylistItem;
import com.google.api.services.youtube.model.PlaylistItemListResponse;
import com.google.api.services.youtube.model.PlaylistItemSnippet;
import com.google.api.services.youtube.model.PlaylistSnippet;
import com.google.api.services.youtube.model.ResourceId;
import com.google.api.services.youtube.model.Thumbnail;
import com.google.api.services.youtube.model.ThumbnailDetails;

import gov.ca.dmv.R;
import gov.ca.dmv.abstracts.BaseNavigationActivity;
import gov.ca.dmv.async.DownloadCacheJSONTask;
import gov.ca.dmv.async.YouTubeDownloadPlaylistTask;
import gov.ca.dmv.async.YouTubeGetVideoRatingTask;
import gov.ca.dmv.async.YouTubeRateVideoTask;
import gov.ca.dmv.helper.NumberConverter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Load methods return at once; their results arrive later through task listeners, which store them
 * in the fields below and then notify the caller.
 */
public class YoutubeManagerJSON {
	public static final String TAG = "YoutubeManagerJSON";
	/**
	 * Lets the anonymous listeners reach this instance; it is the same object as
	 * YoutubeManagerJSON.this.
	 */
	private final YoutubeManagerJSON self = this;
	
    /**
     * Only ACCESS_PUBLIC is tested directly; any other value sends loads down the OAuth paths.
     */
    public static final int ACCESS_PUBLIC = 0;
    public static final int ACCESS_OAUTH_READONLY = 1;
    public static final int ACCESS_OAUTH_FULL = 2;
    
    private int accessMode = ACCESS_PUBLIC;

    /**
     * Cache age, in minutes, given to DownloadCacheJSONTask for the playlist and playlist-item
     * lists; the channel-id lookup uses one day instead.
     */
    private static final int JSON_CACHE_TIME_IN_MINUTES = 15;

	private FragmentVideos fragmentVideos;
	private BaseNavigationActivity activity;
    private GoogleAccountCredential googleCredential;
    private List<String> scopes;
	private YouTube youtube;
	private YouTubePlayer player;
    private YouTubePlayerSupportFragment playerFragment;
    private int type;
    private String channelUsername;
    private String developerKey;
    private String accessToken;
    private String videoId;
    private String playlistPlayingId;
    private PlayerInitializationFailure onInitializationFailure;
    private PlaybackStartListener onPlaybackStart;
    private PlaylistIndexChangedListener onPlaylistIndexChange;
    
    private boolean loadingPlaylist;
    private boolean loadingPlaylists;

	private List<com.google.api.services.youtube.model.Playlist> playlists;
    private Playlist playlist;
    private PlaylistItem playlistItem;
    private PlaylistItemListResponse playlistResponse;
    
	private String playlistId;

    private boolean playerFragmentInitialized = false;

    /**
     * -1 means no item has been chosen, so isCurrentPlaylistIndex(-1) is true until
     * setPlaylistIndex runs.
     */
    private int playlistIndex = -1;

	/**
	 * In this class, resultCode is one of the RESULT_ constants or the code returned by a rating
	 * task. args carries the PlaylistItemListResponse for playlist loads and the rating string for
	 * rating calls; playlist-list loads pass nothing.
	 */
	public interface OnActionCallback {
		public void perform(int resultCode, Object... args);
	}

    public interface PlayerInitializationFailure {
        public void onInitializationFailure(YouTubeInitializationResult result);
    }

    public interface PlaybackStartListener {
        void onPlaybackStart();
    }
    public interface PlaylistIndexChangedListener {
        void onIndexChanged(int oldIndex, int newIndex);
    }

    public static final int RESULT_SUCCESS = 0;
    public static final int RESULT_FAILURE_PERMISSIONS = 1;
    public static final int RESULT_FAILURE_OTHER = 2;

	/**
	 * Leaves activity and fragmentVideos null, but beginLoadYoutubePlaylists and the JSON loads
	 * need the activity, so this constructor suits only the player and lookup methods.
	 */
	public YoutubeManagerJSON() {
	}

	/**
	 * The activity is read from the fragment once, here; later changes to the fragment's activity
	 * are not seen.
	 */
	public YoutubeManagerJSON(FragmentVideos fragmentVideos) {
		this.fragmentVideos = fragmentVideos;
		this.activity = fragmentVideos.getBaseActivity();
	}

    //-- Load Playlists
	public void beginLoadYoutubePlaylists(final OnActionCallback callback) {
		// The channel comes from the string resource, not from the channelUsername field.
		final String channel = activity.getString(R.string.youtube_channel_name);
		// Resolve the channel id for the configured channel username
		String url = String.format("https://www.googleapis.com/youtube/v3/channels?part=id&forUsername=%s&key=%s",
				channel, accessToken);
		// Cleared only after a successful parse in loadYoutubePlaylistsJSON; on any failure it
		// stays true.
		self.loadingPlaylists = true;

		// Asks for one day, expressed in minutes, as the cache age, so the channel id is
		// re-fetched far less often than the playlist lists.
		int maxAge = NumberConverter.value(1).from(NumberConverter.Metric.DAYS).to(NumberConverter.Metric.MINUTES);
		DownloadCacheJSONTask task = new DownloadCacheJSONTask(activity, maxAge, new DownloadCacheJSONTask.TaskListener() {
			@Override
			public void onFinished(JSONObject result, int resultStatus) {
				if (DownloadCacheJSONTask.isSuccessResult(resultStatus)) {
					try {
						// Only the first channel in "items" is used; an empty "items" array throws
						// JSONException, which is reported to the callback as a failure.
						String channelId = result.getJSONArray("items").getJSONObject(0).getString("id");
						Log.d(TAG, "channelId = " + channelId);
						// Hands the same callback to the second stage, so the callback fires once,
						// from whichever stage ends the chain.
						loadYoutubePlaylists(channelId, callback);
					}
					catch (JSONException e) {
						Log.d(TAG, e.toString());
						if (callback != null) {
							callback.perform(RESULT_FAILURE_OTHER);
						}
					}
				}
				else {
					if (callback != null) {
						// This branch runs only after isSuccessResult returned false, so the code
						// passed here is always RESULT_FAILURE_OTHER.
						int resultCode = DownloadCacheJSONTask.isSuccessResult(resultStatus) ? RESULT_SUCCESS : RESULT_FAILURE_OTHER;
						callback.perform(resultCode);
					}
				}
			}
		});
		// The thread-pool executor lets this download run alongside the other tasks rather than
		// queue behind them on AsyncTask's default serial executor.
		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url);
	}

	private void loadYoutubePlaylists(String channelId, final OnActionCallback callback) {
		if (accessMode == ACCESS_PUBLIC) {
			loadYoutubePlaylistsJSON(channelId, callback);
		} else {
			loadYoutubePlaylistsOAuth(channelId, callback);
		}

	}

	/**
	 * maxResults=50 and no page token is read, so at most the first 50 playlists are loaded.
	 */
	private void loadYoutubePlaylistsJSON(String channelId, final OnActionCallback callback) {
		String url = String.format("https://www.googleapis.com/youtube/v3/playlists?part=snippet&maxResults=50&channelId=%s&key=%s",
				channelId, accessToken);

		// A fresh list for each request; the listener fills it and publishes it only when the
		// whole response has parsed.
		final List<com.google.api.services.youtube.model.Playlist> playlists =  new ArrayList<com.google.api.services.youtube.model.Playlist>();

		DownloadCacheJSONTask task = new DownloadCacheJSONTask(activity, JSON_CACHE_TIME_IN_MINUTES, new DownloadCacheJSONTask.TaskListener() {
			@Override
			public void onFinished(JSONObject result, int resultStatus) {
				if (DownloadCacheJSONTask.isSuccessResult(resultStatus)) {
					try {
						JSONArray items = result.getJSONArray("items");
						int count = items.length();
						for (int i = 0; i < count; i++) {
							JSONObject item = items.getJSONObject(i);
							JSONObject itemSnippet = item.getJSONObject("snippet");
							// Every playlist must carry a "high" thumbnail with url, width and
							// height; if any one lacks it, the whole load fails.
							JSONObject itemThumbnail = itemSnippet.getJSONObject("thumbnails").getJSONObject("high");

							Playlist playlist = new Playlist();
							PlaylistSnippet playlistSnippet = new PlaylistSnippet();
							ThumbnailDetails thumbnailDetails = new ThumbnailDetails();
							Thumbnail thumbnail = new Thumbnail();

							// The entry is added before its fields are set; this is harmless
							// because the list is published only after the loop ends.
							playlists.add(playlist);
							playlist.setId(item.getString("id"));
							playlist.setSnippet(playlistSnippet);
							playlistSnippet.setThumbnails(thumbnailDetails);
							thumbnailDetails.setHigh(thumbnail);

							playlistSnippet.setChannelId(itemSnippet.getString("channelId"));
							playlistSnippet.setTitle(itemSnippet.getString("title"));
							playlistSnippet.setChannelTitle(itemSnippet.getString("channelTitle"));
							playlistSnippet.setDescription(itemSnippet.getString("description"));
							playlistSnippet.setPublishedAt(DateTime.parseRfc3339(itemSnippet.getString("publishedAt")));

							thumbnail.setUrl(itemThumbnail.getString("url"));
							thumbnail.setWidth(itemThumbnail.getLong("width"));
							thumbnail.setHeight(itemThumbnail.getLong("height"));
						}
						// The shared list is replaced only after every item parsed; a
						// JSONException leaves the previous playlists in place and is reported as
						// a failure.
						self.playlists = playlists;
						self.loadingPlaylists = false;
					} catch (JSONException e) {
						Log.d(TAG, e.toString());
						// Rewriting the status makes the shared callback below report
						// RESULT_FAILURE_OTHER for parse errors as well as download errors.
						resultStatus = DownloadCacheJSONTask.RESULT_FAILURE_PARSE;
					}
				}
				// The callback runs on both success and failure.
				if (callback != null) {
					int resultCode = DownloadCacheJSONTask.isSuccessResult(resultStatus) ? RESULT_SUCCESS : RESULT_FAILURE_OTHER;
					callback.perform(resultCode);
				}
			}
		});
		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url);
	}

	private void loadYoutubePlaylistsOAuth(String channelId, final OnActionCallback callback) {

	}

    //-- Load Playlist
    public void beginLoadYoutubePlaylist(String playlistId, OnActionCallback callback) {
        // Set before dispatch; only a successful JSON parse clears it again.
        self.loadingPlaylist = true;
        if (accessMode == ACCESS_PUBLIC) {
            loadYoutubePlaylistJSON(playlistId, callback);
        } else {
            loadYoutubePlaylistOAuth(playlistId, callback);
        }
    }

    private void loadYoutubePlaylistJSON(String playlistId, final OnActionCallback callback) {
        // Same single-page limit: only the first 50 items of the playlist are read.
        String url = String.format("https://www.googleapis.com/youtube/v3/playlistItems?part=snippet&maxResults=50&playlistId=%s&key=%s",
                playlistId, accessToken);

		// Built up front so the callback can always be given a response object; on a failure it
		// holds whatever items were parsed before the error.
		final PlaylistItemListResponse playlistResponse = new PlaylistItemListResponse();
		final List<PlaylistItem> playlistItems = new ArrayList<PlaylistItem>();
		playlistResponse.setItems(playlistItems);

        DownloadCacheJSONTask task = new DownloadCacheJSONTask(activity, JSON_CACHE_TIME_IN_MINUTES ,new DownloadCacheJSONTask.TaskListener() {
            @Override
            public void onFinished(JSONObject result, int resultStatus) {
                if (DownloadCacheJSONTask.isSuccessResult(resultStatus)) {
                    try {
                        JSONArray items = result.getJSONArray("items");
						int count = items.length();
						for (int i = 0; i < count; i++) {
                            JSONObject item = items.getJSONObject(i);
							JSONObject itemSnippet = item.getJSONObject("snippet");
							JSONObject itemThumbnails = itemSnippet.getJSONObject("thumbnails");
							JSONObject itemThumbnail = itemThumbnails.getJSONObject("high");
							// Each item's resourceId.videoId is what the player, the share text
							// and getPlaylistItemByVideoId later key on.
							JSONObject itemResourceId = itemSnippet.getJSONObject("resourceId");

							PlaylistItem playlistItem = new PlaylistItem();
							PlaylistItemSnippet playlistItemSnippet = new PlaylistItemSnippet();
							ThumbnailDetails thumbnailDetails = new ThumbnailDetails();
							Thumbnail thumbnail = new Thumbnail();
							ResourceId resourceId = new ResourceId();

							// Added before its fields are filled, so if parsing fails partway
							// through this item, the response passed to the callback holds it half
							// set.
							playlistItems.add(playlistItem);
							playlistItem.setId(item.getString("id"));
							playlistItem.setSnippet(playlistItemSnippet);
							playlistItemSnippet.setThumbnails(thumbnailDetails);
							thumbnailDetails.setHigh(thumbnail);

							playlistItemSnippet.setChannelId(itemSnippet.getString("channelId"));
							playlistItemSnippet.setPlaylistId(itemSnippet.getString("playlistId"));
							playlistItemSnippet.setPosition(itemSnippet.getLong("position"));
							playlistItemSnippet.setTitle(itemSnippet.getString("title"));
							playlistItemSnippet.setChannelTitle(itemSnippet.getString("channelTitle"));
							playlistItemSnippet.setDescription(itemSnippet.getString("description"));
							playlistItemSnippet.setPublishedAt(DateTime.parseRfc3339(itemSnippet.getString("publishedAt")));

							thumbnail.setUrl(itemThumbnail.getString("url"));
							thumbnail.setWidth(itemThumbnail.getLong("width"));
							thumbnail.setHeight(itemThumbnail.getLong("height"));

							playlistItemSnippet.setResourceId(resourceId);
							resourceId.setVideoId(itemResourceId.getString("videoId"));
                        }
                        // The id, the response and the loading flag change together only after a
                        // full parse, so isCurrentPlaylist and the item lookups always refer to
                        // the same playlist.
                        self.playlistId = playlistId;
						self.playlistResponse = playlistResponse;
                        self.loadingPlaylist = false;
                    }
                    catch (JSONException e) {
                        Log.d(TAG, e.toString());
                        resultStatus = DownloadCacheJSONTask.RESULT_FAILURE_PARSE;
                    }
                }
                if (callback != null) {
                    int resultCode = DownloadCacheJSONTask.isSuccessResult(resultStatus) ? RESULT_SUCCESS : RESULT_FAILURE_OTHER;
                    // Even on failure the callback gets the locally built response, while
                    // self.playlistResponse keeps the previous playlist.
                    callback.perform(resultCode, playlistResponse);
                }
            }
        });
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url);
    }

    private void loadYoutubePlaylistOAuth(String playlistId, final OnActionCallback callback) {
        YouTubeDownloadPlaylistTask.TaskListener listener = new YouTubeDownloadPlaylistTask.TaskListener() {
            @Override
            public void onFinished(PlaylistItemListResponse playlist) {
                // A null result is only logged: the callback is not invoked, and loadingPlaylist
                // and playlistId stay as they were.
                if (playlist != null) {
                    self.playlistResponse = playlist;
                    if (callback != null) {
                        callback.perform(RESULT_SUCCESS, playlist);
                    }

                } else {
                    Log.d(TAG, "loadPlaylistAPI FINISHED! playlist = null");
                }
            }
        };
        YouTubeDownloadPlaylistTask task = new YouTubeDownloadPlaylistTask(listener);
        // The task receives the playlist id and this manager as its two parameters.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, playlistId, self);

    }

    //-- Player
    public void initializePlayer() {
        // Initializing video player with developer key
        if (developerKey != null && developerKey.length() > 0 ) {
            // Initialization is asynchronous; the player and its listeners exist only once
            // onInitializationSuccess runs, and getPlayerFragment must return a fragment by now.
            getPlayerFragment().initialize(developerKey, new YouTubePlayer.OnInitializedListener() {
                @Override
                public void onInitializationSuccess(YouTubePlayer.Provider provider, final YouTubePlayer youTubePlayer, boolean b) {
                    Log.d(TAG, "playerFragment onInitializationSuccess");
                    // Until this point player is null, so pausePlayer and setPlayerPlaylistItem do
                    // nothing.
                    self.setPlayer(youTubePlayer);
                    playerFragmentInitialized = true;

                    // initailize player listeners
                    youTubePlayer.setPlaylistEventListener(new YouTubePlayer.PlaylistEventListener() {
                        @Override
                        public void onPrevious() {
                            // Skips made within the player are mirrored here, so playlistIndex,
                            // the index-change listener and videoId follow the video the player
                            // moved to.
                            self.playerPlaylistPrevious();
                        }

                        @Override
                        public void onNext() {
                            self.playerPlaylistNext();
                        }

                        @Override
                        public void onPlaylistEnded() {
                            self.playerPlaylistEnd();
                        }
                    });

                    youTubePlayer.setPlayerStateChangeListener(new YouTubePlayer.PlayerStateChangeListener() {
                        @Override
                        public void onLoading() {
                            Log.d(TAG, "ON Loading()");
                        }

                        @Override
                        public void onLoaded(String s) {

                        }

                        @Override
                        public void onAdStarted() {
                            Log.d(TAG, "ON AD STARTED()");
                            // Switches the controls to MINIMAL once an ad starts; none of these
                            // handlers restores the default style.
                            youTubePlayer.setPlayerStyle(YouTubePlayer.PlayerStyle.MINIMAL);
                        }

                        @Override
                        public void onVideoStarted() {

                        }

                        @Override
                        public void onVideoEnded() {

                        }

                        @Override
                        public void onError(YouTubePlayer.ErrorReason errorReason) {

                        }
                    });

                    youTubePlayer.setPlaybackEventListener(new YouTubePlayer.PlaybackEventListener() {
                        @Override
                        public void onPlaying() {
                            // onPlaying is reported each time playback starts or resumes, so this
                            // listener can run more than once for the same video.
                            if (self.onPlaybackStart != null) {
                                self.onPlaybackStart.onPlaybackStart();
                            }
                        }

                        @Override
                        public void onPaused() {

                        }

                        @Override
                        public void onStopped() {

                        }

                        @Override
                        public void onBuffering(boolean b) {

                        }

                        @Override
                        public void onSeekTo(int i) {

                        }
                    });

                }

                @Override
                public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult youTubeInitializationResult) {
                    Log.d(TAG, "playerFragment onInitializationFailure " + youTubeInitializationResult.toString());
                    // On failure, player stays null and playerFragmentInitialized stays false.
                    if (onInitializationFailure != null) {
                        onInitializationFailure.onInitializationFailure(youTubeInitializationResult);
                    }
                }
            });
        }
    }

    public void playerPlaylistPrevious() {
        // Steps back from the stored index; from index 3 it sets 2, notifies the listener with (3,
        // 2), and takes item 2's video id. It needs a loaded playlistResponse whose items cover
        // the new index.
        int playlistIndex = getPlaylistIndex() - 1 ;
        setPlaylistIndex(playlistIndex);
        videoId = playlistResponse.getItems().get(playlistIndex).getSnippet().getResourceId().getVideoId();
    }

    public void playerPlaylistNext() {
        // Mirror of playerPlaylistPrevious: index 3 becomes 4, and item 4's video id becomes the
        // current one.
        int playlistIndex = getPlaylistIndex() + 1 ;
        setPlaylistIndex(playlistIndex);
        videoId = playlistResponse.getItems().get(playlistIndex).getSnippet().getResourceId().getVideoId();
    }

    public void playerPlaylistEnd() {
        Log.d(TAG, "player.onPlaylistEnded()");
    }

    public void pausePlayer() {
        // Does nothing before the player has initialized.
        if (player != null) {
            player.pause();
        }
    }

    public boolean isCurrentPlaylist(String playlistId) {
        // Null-safe; false until a JSON playlist load succeeds or setPlaylistId is called.
        return this.playlistId != null && this.playlistId.equals(playlistId);
    }

    public boolean isCurrentPlaylistIndex(int index) {
        return this.playlistIndex == index;
    }

    public void setPlaylistIndex(int playlistIndex) {
        // The listener runs on every call, even when the new index equals the old one.
        int oldIndex = this.playlistIndex;
        this.playlistIndex = playlistIndex;
        if (onPlaylistIndexChange != null) {
            onPlaylistIndexChange.onIndexChanged(oldIndex, playlistIndex);
        }
    }

    public void setPlayerPlaylistItem(int playlistIndex) {
        // Before the player exists the call is ignored entirely, so the index is not updated
        // either.
        if (getPlayer() != null) {
            setPlaylistIndex(playlistIndex);
            // The index must lie within the loaded response's item list.
            PlaylistItem playlistItem = playlistResponse.getItems().get(playlistIndex);
            setPlayerPlaylistItem(playlistItem);
        }
    }

    public void setPlayerPlaylistItem(PlaylistItem playlistItem) {
        // The item is stored even when there is no player yet.
        this.playlistItem = playlistItem;
        if (getPlayer() != null) {
            videoId = playlistItem.getSnippet().getResourceId().getVideoId();
            playlistPlayingId = playlistItem.getSnippet().getPlaylistId();
            player.pause();
            // Loads the whole playlist by the stored playlistId, starting at playlistIndex from 0
            // ms, so the player's own next and previous buttons work. This overload does not
            // change playlistIndex, so callers that use it directly must set the index first.
            player.loadPlaylist(playlistId, playlistIndex, 0);
        }
    }

    public void getVideoRating(final String videoId, final OnActionCallback actionCallback) {
        YouTubeGetVideoRatingTask.TaskListener listener = new YouTubeGetVideoRatingTask.TaskListener() {
            @Override
            public void onFinished(int result, String rating) {
                // The task's result code is read against this class's RESULT_ constants.
                boolean success = result == RESULT_SUCCESS;
                Log.d(TAG, "[success = " + success + "] youtube video: " + videoId + " rating is currently: " + rating + "!");
                if (actionCallback != null) {
                    // The task's code is passed on unchanged, together with the rating string it
                    // returned.
                    actionCallback.perform(result, rating);
                }
                if (!success && result == RESULT_FAILURE_PERMISSIONS && fragmentVideos != null) {
                }
            }
        };
        YouTubeGetVideoRatingTask task = new YouTubeGetVideoRatingTask(listener);
        // The task receives the video id, the access token and the YouTube client, in that order.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, videoId, accessToken, youtube);
    }

    public void setVideoRating(final String videoId, final String rating, final OnActionCallback actionCallback) {
        Log.d(TAG, "Attempting to LIKE video " + videoId);
        YouTubeRateVideoTask.TaskListener listener = new YouTubeRateVideoTask.TaskListener() {
            @Override
            public void onFinished(int result) {
                boolean success = result == RESULT_SUCCESS;
                Log.d(TAG, "[success = " + success + "] youtube video: " + videoId + " has been rated: " + rating + "!");
                if (actionCallback != null) {
                    actionCallback.perform(result, rating);
                }
                if (!success && result == RESULT_FAILURE_PERMISSIONS && fragmentVideos != null) {
                }
            }
        };
        YouTubeRateVideoTask task = new YouTubeRateVideoTask(listener);
        // Parameter order is video id, rating, access token, then the YouTube client.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, videoId, rating, accessToken, youtube);
    }

    /**
     * Maps download status codes to the three RESULT_ constants; any code not listed, including
     * RESULT_FAILURE_PARSE and RESULT_FAILURE_DOWNLOAD, counts as failure.
     */
    private int convertDownloadToLocalResult(int result) {
        switch (result) {
            case DownloadCacheJSONTask.RESULT_DOWNLOADED:
            case DownloadCacheJSONTask.RESULT_CACHED:
            case DownloadCacheJSONTask.RESULT_CACHED_STALE:
            case 5:
            case 6:
                return RESULT_SUCCESS;
            case DownloadCacheJSONTask.RESULT_FAILURE_PARSE:
            case DownloadCacheJSONTask.RESULT_FAILURE_DOWNLOAD:
            default:
                return RESULT_FAILURE_OTHER;
        }
    }

    public Uri getYoutubeVideoUri() {
        // Uses the current videoId and playlistId; the result is null unless both are set.
        return getYoutubeVideoUri(videoId, playlistId);
    }

    public Uri getYoutubeVideoUri(String videoId, String playlistId) {
        if (videoId != null && playlistId != null) {
            return Uri.parse("https://www.youtube.com/watch?v=" + videoId + "&list=" + playlistId);
        }
        return null;
    }

    public String getYoutubeVideoShareText() {
        return getYoutubeVideoShareText(videoId);
    }

    public String getYoutubeVideoShareText(String videoId) {
        String text = "";
        String list = "";

        // Searches only the currently loaded playlistResponse.
        PlaylistItem item = getPlaylistItemByVideoId(videoId);
        if (item != null) {
            text += item.getSnippet().getTitle() + " - ";
            // The list parameter comes from the item's own playlist id, not from the manager's
            // playlistId field.
            list = "&list=" + item.getSnippet().getPlaylistId();
        }
        text += "https://www.youtube.com/watch?v=" + videoId + list;
        return text;

    }

    public Uri getYoutubePlaylistUri() {
        return getYoutubePlaylistUri(playlistId);
    }

    public Uri getYoutubePlaylistUri(String playlistId) {
        if (playlistId != null) {
            return Uri.parse("https://www.youtube.com/playlist?list=" + playlistId);
        }
        return null;
    }

    public String getYoutubePlaylistShareText() {
        return getYoutubePlaylistShareText(playlistId);
    }

    public String getYoutubePlaylistShareText(String playlistId) {
        String text = "";
        // The title comes from the loaded playlists list; if the id is not found, only the URL is
        // returned.
        Playlist item = getPlaylistById(playlistId);

        if (item != null) {
            text += item.getSnippet().getTitle() + " - ";
        }
        text += "https://www.youtube.com/playlist?list=" + playlistId;
        return text;
    }

    public Playlist getPlaylistById(String id) {
        if (playlists != null) {
            // Linear scan that returns the first match; equals is called on each stored id, so a
            // null argument simply finds nothing.
            for (int i = 0, ii = playlists.size(); i < ii; i++) {
                if (playlists.get(i).getId().equals(id)) {
                    return playlists.get(i);
                }
            }
        }
        return null;
    }

    public PlaylistItem getPlaylistItemByVideoId(String videoId) {
        if (playlistResponse != null) {
            // Linear scan; if a video appears twice in the playlist, the earlier entry wins.
            for (int i = 0, ii = playlistResponse.getItems().size(); i < ii; i++) {
                if (playlistResponse.getItems().get(i).getSnippet().getResourceId().getVideoId().equals(videoId)) {
                    return playlistResponse.getItems().get(i);
                }
            }
        }
        return null;
    }

    //-- GETTERS & SETTERS

    public String getPlaylistPlayingId() {
        // Set from the selected item's snippet in setPlayerPlaylistItem, so it can differ from
        // playlistId, which is set only when a playlist loads.
        return playlistPlayingId;
    }

    public void setPlaylistPlayingId(String playlistPlayingId) {
        this.playlistPlayingId = playlistPlayingId;
    }

    public boolean isLoadingPlaylist() {
        // True from beginLoadYoutubePlaylist until a JSON playlist load parses successfully.
        return loadingPlaylist;
    }

    public boolean isLoadingPlaylists() {
        return loadingPlaylists;
    }

    public List<com.google.api.services.youtube.model.Playlist> getPlaylists() {
        // Returns the shared list itself; a reload replaces the field with a new list rather than
        // changing this one.
        return playlists;
    }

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

    public boolean isPlayerFragmentInitialized() {
        // Set only on a successful initialization and never reset here.
        return playerFragmentInitialized;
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
        // Replaces the response that the index, lookup and share-text methods read.
        this.playlistResponse = playlistResponse;
    }

    public String getPlaylistId() {
        return playlistId;
    }

    public void setPlaylistId(String playlistId) {
        // Also changes which playlist setPlayerPlaylistItem loads into the player and which one
        // the URI builders use.
        this.playlistId = playlistId;
    }

    public int getPlaylistIndex() {
        // -1 while no item has been selected.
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

    public void setOnPlaybackStart(PlaybackStartListener onPlaybackStart) {
        this.onPlaybackStart = onPlaybackStart;
    }

    public void setOnPlaylistIndexChange(PlaylistIndexChangedListener onPlaylistIndexChange) {
        // Holds a single listener; setting a new one replaces the previous one.
        this.onPlaylistIndexChange = onPlaylistIndexChange;
    }

    public void setOnInitializationFailure(PlayerInitializationFailure onInitializationFailure) {
        this.onInitializationFailure = onInitializationFailure;
    }
}
