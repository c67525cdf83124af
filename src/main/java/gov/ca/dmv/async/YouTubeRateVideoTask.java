/*
 * Submits a rating action for a video, with params {videoId, ratingAction, apiKey, YouTube
 * client}, and reports a status code to the TaskListener. RESULT_SUCCESS means execute returned
 * without throwing. An HTTP 403 JSON error maps to RESULT_FAILURE_PERMISSIONS and every other
 * exception to RESULT_FAILURE_OTHER.
 */
package gov.ca.dmv.async;

import android.os.AsyncTask;
import android.util.Log;

import com.google.api.client.googleapis.json.GoogleJsonResponseException;
import com.google.api.services.youtube.YouTube;

public class YouTubeRateVideoTask extends AsyncTask<Object,Void,Integer> {
	private static final String TAG = "YTRateVideoTask";

	/**
	 * Same values as YouTubeGetVideoRatingTask's constants but declared separately, so listeners
	 * compare against this class's set.
	 */
	public static final int RESULT_SUCCESS			= 0;
	public static final int RESULT_FAILURE_PERMISSIONS 	= 1;
	public static final int RESULT_FAILURE_OTHER 		= 2;

	private final TaskListener taskListener;

	Object obj;

	public YouTubeRateVideoTask (TaskListener l) {
		taskListener 	= l;
	}

	@Override
	protected Integer doInBackground(Object... params) {
		String videoId 			= (String) params[0];
		String ratingAction 	= (String) params[1];
		String apiKey			= (String) params[2];
		YouTube youtube			= (YouTube) params[3];

		int result = RESULT_SUCCESS;

		try {
			YouTube.Videos.Rate rate = youtube.videos().rate(videoId, ratingAction);
			rate.setKey(apiKey);
			rate.execute();
		} catch (GoogleJsonResponseException e) {
			// Only the 403 code is logged here; other JSON error codes fall through to
			// RESULT_FAILURE_OTHER silently.
			if (e.getDetails().getCode() == 403) {
				Log.d(TAG, "Forbidden. " + e.getDetails().getMessage());
				result = RESULT_FAILURE_PERMISSIONS;
			} else {
				result = RESULT_FAILURE_OTHER;
			}
		} catch (Exception e) {
			Log.d(TAG, e.toString());
			result = RESULT_FAILURE_OTHER;
		}
		return result;
	}

	@Override
	protected void onPostExecute(Integer result) {
		super.onPostExecute(result);
		if (taskListener != null) taskListener.onFinished(result);
	}

	public interface TaskListener {
		public void onFinished(int result);
	}
}
