/*
 * Fetches one page of up to MAX_RESULTS items from a playlist, with params {playlistId, manager}.
 * The request uses the YouTube client held by the YoutubeManagerJSON. The response, or null when
 * anything throws, is stored on the manager with setPlaylistResponse, then returned and delivered
 * to the TaskListener, so both see the same value.
 */
package gov.ca.dmv.async;

import android.os.AsyncTask;
import android.util.Log;

import com.google.api.client.googleapis.extensions.android.gms.auth.UserRecoverableAuthIOException;
import com.google.api.services.youtube.YouTube;
import com.google.api.services.youtube.model.PlaylistItemListResponse;

import gov.ca.dmv.videos.YoutubeManagerJSON;

public class YouTubeDownloadPlaylistTask extends AsyncTask<Object,Void,PlaylistItemListResponse> {
	private static final String TAG = "DownloadYTPlaylistTask";
	
	/**
	 * Size of the single page requested; later pages are not fetched.
	 */
	private static final long MAX_RESULTS = 50;
	
	private final TaskListener taskListener;
	
	Object obj;
	
	public YouTubeDownloadPlaylistTask (TaskListener l) {
		taskListener = l;
	}
	
	@Override
	protected PlaylistItemListResponse doInBackground(Object... params) {
		String playlistId = (String) params[0];
		YoutubeManagerJSON manager = (YoutubeManagerJSON) params[1];
		
		PlaylistItemListResponse result = null;
		YouTube y = manager.getYoutube();
		
		try {
	        YouTube.PlaylistItems.List list = y.playlistItems().list("snippet");
	        list.setKey(manager.getAccessToken());
	        list.setPlaylistId(playlistId);
	        list.setMaxResults(MAX_RESULTS);
	        result = list.execute();
		} catch (UserRecoverableAuthIOException e) {
			Log.d(TAG, e.toString());
        } catch (Exception e) {
        	Log.d(TAG, e.toString());
        }
		// Also reached after a failure, so the manager is given null in that case.
		manager.setPlaylistResponse(result);
		
		return result;
	}
	
    @Override
	protected void onPostExecute(PlaylistItemListResponse result) {
		super.onPostExecute(result);
    	if (taskListener != null) taskListener.onFinished(result);
	}
    
	public interface TaskListener {
		public void onFinished(PlaylistItemListResponse result);
	}
}
