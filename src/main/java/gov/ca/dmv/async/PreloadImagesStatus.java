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
	private int ellapsedSeconds;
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
	
	public int getEllapsedSeconds() {
		return ellapsedSeconds;
	}
	
	public void setEllapsedSeconds(int ellapsedSeconds) {
		this.ellapsedSeconds = ellapsedSeconds;
	}
	
	public int getFinished() {
		return finished;
	}
	
	public void setFinished(int finished) {
		this.finished = finished;
	}
}
