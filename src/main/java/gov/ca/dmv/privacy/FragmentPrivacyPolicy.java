/*
 * Shows the privacy policy page inside a PrivacyPolicyWebView and connects that view's load-error,
 * back and load-finished callbacks to the fragment's snackbar, loading indicator and activity back
 * navigation. A newly created view loads the policy URL. A view recreated with a saved Bundle
 * restores the WebView's saved pages instead of loading again. Once any page finishes, the
 * inherited initialActionPerformed flag is set, and later unhiding of the fragment no longer
 * starts a load.
 */
package gov.ca.dmv.privacy;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import gov.ca.dmv.R;
import gov.ca.dmv.abstracts.BaseFragment;
import gov.ca.dmv.generic.GenericWebView;
import gov.ca.dmv.helper.ProgressBarHelper;

/**
 * 
 * @package: gov.ca.dmv.privacy
 * @file: FragmentPrivacyPolicy.java
 * @description: privacy policy page
 */

public class FragmentPrivacyPolicy extends BaseFragment {
	/**
	 * Lets the anonymous callbacks below reach the fragment without qualifying this.
	 */
	final private FragmentPrivacyPolicy self = this;

	private PrivacyPolicyWebView webView;

	public final static String TAG = "privacypolicy";
	/**
	 * Handed to setFragmentTag in the constructor, so the base class can identify this fragment
	 * instance.
	 */
	public final static String FRAGMENT_TAG = "FRAGMENT_TAG_PRIVACYPOLICY";

	public FragmentPrivacyPolicy() {
		super();
		setDisplayTitle(R.string.privacypolicy);
		setFragmentTag(FRAGMENT_TAG);
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		final View rootView = inflater.inflate(
				R.layout.fragment_privacypolicy, container, false);

		// set up privacy policy webview
		webView = (PrivacyPolicyWebView) rootView
				.findViewById(R.id.privacypolicyWebView);
		
				
		
		// On a reported load failure the spinner is hidden and a snackbar offers a retry, whose
		// click shows the spinner again and reloads the policy URL directly in the web view,
		// without the API level check that loadWebpage makes.
		webView.setOnPageLoadError(new GenericWebView.OnPageLoadError() {
			public void execute(WebView view, int errorCode,
					String description, String failingUrl) {
				ProgressBarHelper.getInstance(context).hideLoading(rootView);

				displaySnackbar(R.string.webview_failload_network,
						new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								hideSnackbar();
								ProgressBarHelper.getInstance(context)
										.showLoading(rootView);
								webView.loadUrl(getString(R.string.privacypolicy_url));
							}
						});

			}
		});

		// The web view calls this when a link to the mobile home page is taken, turning that link
		// into an activity back press.
		webView.setOnBackPress(new GenericWebView.OnBackPress() {
			public void execute() {
				self.getBaseActivity().onBackPressed();
			}
		});

		webView.setOnPageLoadFinished(new GenericWebView.OnPageLoadFinished() {
			@Override
			  public void execute (WebView view, String url){
				
				Log.d(TAG, "hideloading callback");
				
				// hide the loading indicator after a one second delay
				new Handler().postDelayed(new Runnable() {
		            @Override
		            public void run() {
		         
		        		ProgressBarHelper.getInstance(context).hideLoading(rootView);		    				
		            }
		        }, 1000);

				// Set on every finished page, which keeps onHiddenChanged from loading the policy
				// again.
				initialActionPerformed = true;
			}
		});

		// A Bundle is present only when the fragment is being recreated; restoreState brings back
		// what onSaveInstanceState stored, so no fresh load or spinner is started.
		if (savedInstanceState != null && webView != null) {
			webView.restoreState(savedInstanceState);
		} else {
			loadWebpage(getString(R.string.privacypolicy_url), rootView);
		}

		return rootView;
	}

	private void loadWebpage(String url, View rootView) {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) { // if the OS
			// version is
			// < 4.4,
			// open the page in an external browser
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
		} else {
			// show loading progress
			if (rootView != null) {
				// rootView can be null when this is reached from onHiddenChanged through getView()
				// before a view exists, and then the load starts with no spinner.
				ProgressBarHelper.getInstance(context).showLoading(rootView);
			}

			webView.loadUrl(url);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (webView != null) {
			// Pairs with restoreState in onCreateView, so the WebView's pages survive recreation.
			webView.saveState(outState);
		}
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// Runs only when the fragment becomes visible and no page has finished yet, for example
		// when it is shown again before the first load completed.
		if (!hidden && !initialActionPerformed) {
			loadWebpage(getString(R.string.privacypolicy_url), getView());
		}
	}

}
