/*
 * Preloads a list of image URLs through PicassoHelper and reports success per URL as a boolean
 * array in URL order. doInBackground starts one load per URL, and each load's callback marks its
 * slot in finished and results, publishes its index and calls checkFinished. Meanwhile the
 * background thread polls allFinished once per second and publishes the elapsed seconds.
 * onProgressUpdate folds both kinds of progress into PreloadImagesStatus and the optional
 * ProgressListener, and onPostExecute hands the array to the TaskListener.
 */
package gov.ca.dmv.async;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.squareup.picasso.Callback;

import gov.ca.dmv.helper.PicassoHelper;

public class PreloadImagesTask extends AsyncTask<String[],Integer,boolean[]> {
	private static final String TAG = "PreloadImagesTask";
	
	/**
	 * Fills the unused slot of the two-element progress array: an image completion sends {index,
	 * EMPTY_PARAM}, and a timer tick sends {EMPTY_PARAM, seconds}.
	 */
	public static final int EMPTY_PARAM = -1;
	
	private Context context;
	private boolean allFinished = false;
	private boolean[] finished;
	private boolean[] results;
	private ProgressListener progressListener;
	private final TaskListener taskListener;
	
	PreloadImagesStatus preloadImagesStatus;
	
	public PreloadImagesTask(Context context, TaskListener taskListener) {
		this.context				= context;
		this.taskListener			= taskListener;
		this.preloadImagesStatus	= new PreloadImagesStatus();
	}
	
	public PreloadImagesTask(Context context, ProgressListener progressListener, TaskListener taskListener) {
		this(context, taskListener);
		this.progressListener 	= progressListener;
	}
	
	/**
	 * The supplied status replaces the one made by the two-argument constructor. Null is accepted
	 * and turns status tracking off, since each status update is null-checked.
	 */
	public PreloadImagesTask(Context context, PreloadImagesStatus preloadImagesStatus, ProgressListener progressListener, TaskListener taskListener) {
		this(context, taskListener);
		this.progressListener 		= progressListener;
		this.preloadImagesStatus	= preloadImagesStatus;
	}
	
	@Override
	protected void onProgressUpdate(Integer... progress) {
		super.onProgressUpdate(new Integer[]{progress[0], progress[1]});
		// Increment the progress counter if the caller set the progress status var
		if (preloadImagesStatus != null && progress[0] != EMPTY_PARAM) preloadImagesStatus.setFinished(preloadImagesStatus.getFinished() + 1);
		if (preloadImagesStatus != null && progress[1] != EMPTY_PARAM) preloadImagesStatus.setElapsedSeconds(progress[1]);
		if (progressListener != null) progressListener.onProgressUpdate(progress[0], progress[1]);
	}
	
	@Override
	protected boolean[] doInBackground(String[]... params) {
		String[] urlList 	= params[0];
		finished 			= new boolean[urlList.length];
		results				= new boolean[urlList.length];
		int elapsedSeconds	= 0;
		
		if (preloadImagesStatus != null) preloadImagesStatus.setCount(urlList.length);
		
		for (int i = 0; i < urlList.length; i++) {
			downloadImage(urlList[i], i);
		}
		
		// Nothing to wait for when no urls were given
		if (urlList.length == 0) allFinished = true;
		
		// Each pass sleeps about one second and then publishes the new total, so after three
		// passes the listener gets {EMPTY_PARAM, 3}. An exception from sleep is logged, skips that
		// tick's publish and still advances the count.
		while (!allFinished) {
			elapsedSeconds = elapsedSeconds + 1;
			try {
				Thread.sleep(1000);
				publishProgress(new Integer[]{EMPTY_PARAM, elapsedSeconds});
			} catch (Exception e) {
				Log.d(TAG, e.toString());
			}
		}
		return results;
	}
	
	private void downloadImage(String url, final int index) {
		PicassoHelper.with(context).load(url).get(new Callback() {
			@Override
			public void onSuccess() {
				finished[index] = true;
				results[index] = true;
				publishProgress(new Integer[]{index, EMPTY_PARAM});
				checkFinished();
			}

			@Override
			public void onError() {
				// A failed load still sets finished so the wait loop can end; only results tells
				// success from error.
				finished[index] = true;
				results[index] = false;
				publishProgress(new Integer[]{index, EMPTY_PARAM});
				checkFinished();
			}
		});
	}
	
	/**
	 * Sets allFinished true only when every slot is marked finished; any unfinished slot resets it to false.
	 */
	private void checkFinished() {
		// Iterating results.length is valid because finished and results are allocated together
		// with the URL count.
		for (int i = 0; i < results.length; i++) {
			if (!finished[i]) {
				allFinished = false;
				return;
			}
		}
		allFinished = true;
	}

	@Override
	protected void onPostExecute(boolean[] results) {
		super.onPostExecute(results);
    	if (taskListener != null) taskListener.onFinished(results);
	}
	
	public PreloadImagesStatus getPreloadImagesStatus() {
		return preloadImagesStatus;
	}
	
	/**
	 * Asynchronously preload images and notifies task initiator via the TaskListener interface 
	 */
	public interface TaskListener {
		public void onFinished(boolean[] results);
	}
	
	/**
	 * Preload images on publishProgress, report back task initiator via ProgressListener interface
	 */
	public interface ProgressListener {
		/**
		 * imageIndex receives the completed image's index, or EMPTY_PARAM on a timer tick.
		 */
		public void onProgressUpdate(int imageIndex, int elapsedSeconds);
	}
}
