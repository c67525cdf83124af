/*
 * Sends Google Analytics events through the Tracker that DMVNowApplication supplies. One shared
 * instance is made on the first getInstance call, from a Fragment's activity or from an Activity,
 * and later calls reuse it whatever argument they pass. Each send method builds an event whose
 * category comes from R.string.ga_category_android, adds an action and the caller's label, sends
 * it, then logs the label.
 */
package gov.ca.dmv.helper;

import android.app.Activity;
import android.app.Application;
import android.support.v4.app.Fragment;
import android.util.Log;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import gov.ca.dmv.R;
import gov.ca.dmv.main.DMVNowApplication;

/**
 * Helper class for sending to Google Analytics.
 */
public class AnalyticsHelper {

	public static final String TAG = "AnalyticsHelper";
	private Tracker analyticsTracker;
	private Application application;
	/**
	 * Lazily created without synchronization; once set, later getInstance arguments are ignored.
	 */
	private static AnalyticsHelper instance;

	public static AnalyticsHelper getInstance(Fragment fragment) {
		if(instance == null) {
			instance = new AnalyticsHelper(fragment);
		}
		return instance;
	}

	public static AnalyticsHelper getInstance(Activity activity) {
		if(instance == null) {
			instance = new AnalyticsHelper(activity);
		}
		return instance;
	}

	public AnalyticsHelper(Fragment fragment) {
		// The fragment must be attached, because getActivity() returns null otherwise.
		initialize(fragment.getActivity().getApplication());
	}

	public AnalyticsHelper(Activity activity) {
		initialize(activity.getApplication());
	}

	private void initialize(Application application) {
		this.application = application;
		// The cast throws ClassCastException unless the running Application is a
		// DMVNowApplication.
		DMVNowApplication app = (DMVNowApplication)application;
		analyticsTracker = app.getDefaultTracker();
	}

	/**
	 * The only send method that takes its action from the caller; navigationEvent and screenEvent
	 * take theirs from string resources.
	 */
	public void customEvent(String action, String label) {
		analyticsTracker.send(new HitBuilders.EventBuilder()
				.setCategory(application.getResources().getString(R.string.ga_category_android))
				.setAction(action)
				.setLabel(label)
				.build());

		Log.i(TAG, "Sent customEvent: " + label);
	}

	public void navigationEvent(String label) {
		analyticsTracker.send(new HitBuilders.EventBuilder()
				.setCategory(application.getResources().getString(R.string.ga_category_android))
				.setAction(application.getResources().getString(R.string.ga_action_navigation))
				.setLabel(label)
				.build());

		Log.i(TAG, "Sent navigationEvent: " + label);
	}

	public void screenEvent(String label) {
		analyticsTracker.send(new HitBuilders.EventBuilder()
				.setCategory(application.getResources().getString(R.string.ga_category_android))
				.setAction(application.getResources().getString(R.string.ga_action_screen))
				.setLabel(label)
				.build());

		Log.i(TAG, "Sent screenEvent: " + label);
	}
}
