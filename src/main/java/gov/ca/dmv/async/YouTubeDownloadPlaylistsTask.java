/*
 * Lists a channel's playlists in two requests. The channel username held by the YoutubeManager in
 * params[0] is first resolved to a channel ID, then up to MAX_RESULTS playlists for that ID are
 * requested with snippet data. The TaskListener receives the playlist list, or null on any
 * failure. A user-recoverable auth error also starts its intent on the stored activity with
 * request code REQUEST_AUTHORIZATION.
 */
package gov.ca.dmv.async;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;

import com.google.api.client.googleapis.extensions.android.gms.auth.UserRecoverableAuthIOException;
import com.google.api.services.youtube.YouTube;
import com.google.api.services.youtube.model.ChannelListResponse;
import com.google.api.services.youtube.model.Playlist;
import com.google.api.services.youtube.model.PlaylistListResponse;

import gov.ca.dmv.videos.YoutubeManager;

import java.util.List;

public class YouTubeDownloadPlaylistsTask extends AsyncTask<Object,Void,List<Playlist>> {
	private static final String TAG = "DownloadYTPlaylistsTask";
	
	private static final int REQUEST_AUTHORIZATION = 1;
	private static final long MAX_RESULTS = 50;
	
	private Activity activity;
	private final TaskListener taskListener;
	
	public YouTubeDownloadPlaylistsTask (Activity a, TaskListener l) {
		activity 		= a;
		taskListener 	= l;
	}
	
	@Override
	protected List<Playlist> doInBackground(Object... params) {
		List<Playlist> result 		= null;
		YoutubeManager manager		= (YoutubeManager) params[0];
		
		YouTube y = manager.getYoutube();

		try {
	        // Only the id part is requested because the channel lookup serves just to turn the
	        // username into an ID.
	        YouTube.Channels.List channels = y.channels().list("id");
	        channels.setKey(manager.getAccessToken());
	        channels.setForUsername(manager.getChannelUsername());
	        final ChannelListResponse channelsResponse = channels.execute();
	        
	        // Takes the first matching channel. If no channel matches, this line throws, the
	        // general catch logs it, and the result stays null.
	        final String channelId = channelsResponse.getItems().get(0).getId();

	        YouTube.Playlists.List playlists = y.playlists().list("snippet");
	        playlists.setChannelId(channelId);
	        playlists.setKey(manager.getAccessToken());
	        playlists.setMaxResults(MAX_RESULTS);
	        PlaylistListResponse playlistListResponse = playlists.execute();

	        // Only this first response page, at most MAX_RESULTS playlists, is returned.
	        result = playlistListResponse.getItems();
		} catch (UserRecoverableAuthIOException e) {
    		Log.d(TAG, "URAIOE: " + e.toString());
            activity.startActivityForResult(e.getIntent(), REQUEST_AUTHORIZATION);
        } catch (Exception e) {
            Log.d(TAG, "EX: " + e.toString());
        }
		
		return result;
	}
	
    @Override
	protected void onPostExecute(List<Playlist> result) {
		super.onPostExecute(result);
    	if (taskListener != null) taskListener.onFinished(result);
	}
    
	public interface TaskListener {
		public void onFinished(List<Playlist> result);
	}
}
