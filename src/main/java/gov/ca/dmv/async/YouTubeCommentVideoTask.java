/*
 * Rates a YouTube video on a background thread. The video ID, rating action and API key come in
 * params 0 to 2 and the YouTube client in param 3. The TaskListener gets true when the request
 * executes without throwing and false otherwise.
 */
package gov.ca.dmv.async;

import android.os.AsyncTask;
import android.util.Log;

import com.google.api.services.youtube.YouTube;

public class YouTubeCommentVideoTask extends AsyncTask<Object,Void,Boolean> {
	private static final String TAG = "YTCommentVideoTask";
	
	private final TaskListener taskListener;
	
	Object obj;
	
	public YouTubeCommentVideoTask (TaskListener l) {
		taskListener 	= l;
	}

	@Override
	protected Boolean doInBackground(Object... params) {
		String videoId 		= (String) params[0];
		String ratingAction = (String) params[1];
		String apiKey		= (String) params[2];
		YouTube youtube		= (YouTube) params[3];

		boolean result = true;
		try {
			YouTube.Videos.Rate rate = youtube.videos().rate(videoId, ratingAction);
			rate.setKey(apiKey);
			rate.execute();
		} catch (Exception e) {
			Log.d(TAG, e.toString());
			result = false;
		}
		return result;
	}

	@Override
	protected void onPostExecute(Boolean result) {
		super.onPostExecute(result);
		if (taskListener != null) taskListener.onFinished(result);
	}

	public interface TaskListener {
		public void onFinished(boolean result);
	}
}
