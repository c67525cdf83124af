package gov.ca.dmv.async;

/**
 * Variables for keeping track of the progress of an AsyncTask
 * that preloads remote images
 *
 */
public class PreloadImagesStatus {
	private static final String TAG = "PreloadImagesStatus";
	
	/**
	 * Set to the number of urls before any download starts.
	 */
	private int count;
	private int elapsedSeconds;
	/**
	 * Counts images whose download has completed, successfully or not; it is incremented by one
	 * per report, not assigned.
	 */
	private int finished;
	
	public int getCount() {
		return count;
	}
	
	public void setCount(int count) {
		this.count = count;
	}
	
	public int getElapsedSeconds() {
		return elapsedSeconds;
	}
	
	public void setElapsedSeconds(int elapsedSeconds) {
		this.elapsedSeconds = elapsedSeconds;
	}
	
	public int getFinished() {
		return finished;
	}
	
	public void setFinished(int finished) {
		this.finished = finished;
	}
}
