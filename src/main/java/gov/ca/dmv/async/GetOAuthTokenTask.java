/*
 * Fetches an OAuth token from a GoogleAccountCredential off the main thread. It hands the token to
 * the TaskListener in onPostExecute, or null when any listed failure occurs. For a
 * user-recoverable auth error, the exception's intent is started on the stored activity with
 * request code REQUEST_AUTHORIZATION, and the task still reports null.
 */
package gov.ca.dmv.async;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;

import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.UserRecoverableAuthException;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.googleapis.extensions.android.gms.auth.UserRecoverableAuthIOException;

import java.io.IOException;

public class GetOAuthTokenTask extends AsyncTask<Object,Void,String> {
	private static final String TAG = "GetOAuthTokenTask";
	
	/**
	 * Request code sent with the recovery intent; the activity's onActivityResult receives this
	 * value when the started screen returns.
	 */
	private static final int REQUEST_AUTHORIZATION = 1;
	private Activity activity;
	private GoogleAccountCredential credential;
	private final TaskListener taskListener;
	
	public GetOAuthTokenTask (Activity a, GoogleAccountCredential c, TaskListener l) {
		activity 		= a;
		credential 		= c;
		taskListener 	= l;
	}
	
	@Override
	protected String doInBackground(Object... params) {
		String result = null;
        
        try {
        	// The two UserRecoverable catches must stay ahead of the broader IOException and
        	// GoogleAuthException catches, or the recovery intent would never be started.
        	result = credential.getToken();
        } catch (UserRecoverableAuthIOException e) {
        	Log.d(TAG, "[UserRecoverableAuthIOException]: " + e.toString());
        	activity.startActivityForResult(e.getIntent(), REQUEST_AUTHORIZATION);
        } catch (UserRecoverableAuthException e) {
        	Log.d(TAG, "[UserRecoverableAuthException]: " + e.toString());
            activity.startActivityForResult(e.getIntent(), REQUEST_AUTHORIZATION);
        } catch (IOException e) {
        	// Plain I/O and auth failures are only logged, so the listener gets null with no
        	// recovery screen.
        	Log.d(TAG, "[IOException]: " + e.toString());
		} catch (GoogleAuthException e) {
			Log.d(TAG, "[GoogleAuthException]: " + e.toString());
		}
		return result;
	}
	
    @Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
    	if (taskListener != null) taskListener.onFinished(result);
	}
    
    /**
	 * Asynchronously get OAuth token notifies task initiator via the TaskListener interface 
	 */
	public interface TaskListener {
		public void onFinished(String result);
	}
}
