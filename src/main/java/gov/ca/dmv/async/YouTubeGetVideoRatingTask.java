/*
 * Reads the current user's rating of one video, with params {videoId, apiKey, YouTube client}. It
 * passes both a status code and the rating string to the TaskListener. The status is kept in the
 * result field, not the return value: doInBackground overwrites it on failure and onPostExecute
 * reads it, which AsyncTask runs after doInBackground returns.
 */
package gov.ca.dmv.async;

import android.os.AsyncTask;
import android.util.Log;

import com.google.api.client.googleapis.extensions.android.gms.auth.UserRecoverableAuthIOException;
import com.google.api.client.googleapis.json.GoogleJsonResponseException;
import com.google.api.services.youtube.YouTube;
import com.google.api.services.youtube.model.VideoGetRatingResponse;
import com.google.api.services.youtube.model.VideoRating;

import java.util.List;

public class YouTubeGetVideoRatingTask extends AsyncTask<Object,Void,String> {
	private static final String TAG = "YTGetVideoRatingTask";

	public static final int RESULT_SUCCESS			= 0;
	public static final int RESULT_FAILURE_PERMISSIONS 	= 1;
	public static final int RESULT_FAILURE_OTHER 		= 2;

	private final TaskListener taskListener;
	
	/**
	 * Stays RESULT_SUCCESS unless a catch branch overwrites it.
	 */
	int result = RESULT_SUCCESS;

	public YouTubeGetVideoRatingTask (TaskListener l) {
		taskListener 	= l;
	}

	@Override
	protected String doInBackground(Object... params) {
		String videoId 			= (String) params[0];
		String apiKey			= (String) params[1];
		YouTube youtube			= (YouTube) params[2];
		String rating 			= null;

		try {
			YouTube.Videos.GetRating ratingRequest = youtube.videos().getRating(videoId);
			ratingRequest.setKey(apiKey);
			VideoGetRatingResponse ratingResponse = ratingRequest.execute();

			List<VideoRating> items = ratingResponse.getItems();
			// Only the first item is read; an empty list throws and ends as RESULT_FAILURE_OTHER
			// with a null rating.
			rating = items.get(0).getRating();
		} catch (GoogleJsonResponseException e) {
			// HTTP 403 maps to a permissions failure; any other code, for example 404, becomes
			// RESULT_FAILURE_OTHER without logging.
			if (e.getDetails().getCode() == 403) {
				Log.d(TAG, "[GoogleJsonResponseException] Forbidden. " + e.getDetails().getMessage());
				Log.d(TAG, e.toString());
				result = RESULT_FAILURE_PERMISSIONS;
			} else {
				result = RESULT_FAILURE_OTHER;
			}
		} catch (UserRecoverableAuthIOException e) {
			Log.d(TAG, "[UserRecoverableAuthIOException] " + e.toString());
			result = RESULT_FAILURE_PERMISSIONS;
		} catch (Exception e) {
			Log.d(TAG, e.toString());
			result = RESULT_FAILURE_OTHER;
		}
		return rating;
	}

	@Override
	protected void onPostExecute(String rating) {
		super.onPostExecute(rating);
		if (taskListener != null) taskListener.onFinished(result, rating);
	}

	public interface TaskListener {
		public void onFinished(int status, String rating);
	}
}
