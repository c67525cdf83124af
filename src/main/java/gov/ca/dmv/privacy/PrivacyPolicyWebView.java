/*
 * A WebView configured to show the privacy policy, whose constructors all share one initialize
 * step that applies web settings, a chrome client for geolocation prompts and progress, and a web
 * view client for page finish, errors and link taps. Owners register callbacks through the
 * setters. The client injects two script resources and then calls onPageLoadFinished when a page
 * ends, calls onPageLoadError for failures that are not ignored, and calls onBackPress when a link
 * to the mobile home page is taken. Other links are handed to an external app. Each SSL handshake
 * failure gets one automatic reload per URL, tracked in reloadAttempts, before it is reported.
 */
package gov.ca.dmv.privacy;

import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

import gov.ca.dmv.R;
import gov.ca.dmv.generic.GenericWebView;

import java.util.HashMap;
import java.util.Map;

public class PrivacyPolicyWebView extends WebView {

	final private static String TAG = "privacypolicywebview";
	/**
	 * Used inside the anonymous clients to refer to this view.
	 */
	final private PrivacyPolicyWebView self = this;
	/**
	 * Compared with greater-than, so a progress of exactly 60 still shows the bar, and 61 hides
	 * it.
	 */
	private final static int LOADING_FINISHED_BREAKPOINT = 60; // % at which the
																// loading
																// should be
																// considered
	// done
	private GenericWebView.OnPageLoadError onPageLoadError;
	private GenericWebView.OnPageLoadFinished onPageLoadFinished;
	private GenericWebView.OnBackPress onBackPress;
	private ProgressBar progressBar; // progress bar for loading the web page
	private ViewGroup progressBarContainer; // progress bar container
	private boolean progressBarLoading = false; // whether or not the progress
												// bar is loading
	private Context context;
	/**
	 * Keyed by failing URL: true once an automatic reload has been issued after an SSL handshake
	 * failure, false or absent when the next such failure should trigger a reload.
	 */
	private Map<String, Boolean> reloadAttempts = new HashMap<String, Boolean>();

	public PrivacyPolicyWebView(Context context) {
		super(context);
		this.context = context;
		initialize();
	}

	public PrivacyPolicyWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initialize();
	}

	public PrivacyPolicyWebView(Context context, AttributeSet attrs,
			int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		this.context = context;
		initialize();
	}

	/**
	 * Called from each constructor after context is stored, because the cache path setting reads
	 * the application cache directory through it.
	 */
	protected void initialize() {

		WebSettings webSettings = self.getSettings();

		// Enable JavaScript
		webSettings.setJavaScriptEnabled(true);

		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);

		// Setting false to make target="_blank" web addresses open in
		// the same window.
		webSettings.setSupportMultipleWindows(false);
		// Zoom controls for the WebView
		webSettings.setBuiltInZoomControls(true);
		webSettings.setDisplayZoomControls(false);
		webSettings.setGeolocationEnabled(true); // Enables the GeoLocation
		// Services for getting the
		// user’s geographic location.
		webSettings.setAppCachePath(context.getApplicationContext().getCacheDir()
				.getAbsolutePath());
		webSettings.setAllowFileAccess(false); // WebView cannot use file://*
		// URLs to load content from the
		// file system.
		webSettings.setAppCacheEnabled(true); // WebView can use the AppCache
		// for caching web resources.
		webSettings.setCacheMode(WebSettings.LOAD_DEFAULT); // Sets AppCache
		// mode whether
		// or not to use
		// the cache.

		this.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onGeolocationPermissionsShowPrompt(String origin,
					GeolocationPermissions.Callback callback) {
				// Grants location only to an origin that matches the policy URL's scheme and host;
				// the final false means the answer is not retained, so each later request prompts
				// again.
				callback.invoke(origin, isPrivacyPolicyOrigin(origin), false);
			}

			public void onProgressChanged(WebView view, int newProgress) {
				// Forwards the 0 to 100 page progress to the optional progress bar.
				progressBarUpdate(newProgress);
			}
		});

		self.setWebViewClient(new WebViewClient() {

			// After every page finishes, the home page URL is placed into the back-click format
			// resource, both scripts are loaded into the page, and only then is the owner's
			// callback run.
			@Override
			public void onPageFinished(WebView view, String url) {
				
				// Insert javascript
				String javascript = String
						.format(context
								.getString(R.string.js_privacypolicy_backOnClick_format),
								context.getString(R.string.dmv_mobile_homepage_url));

				self.loadUrl(javascript);
				
				// Insert javascript responsive
				String javascript_responsive = context.getString(
						R.string.js_online_responsivetemplate);
				self.loadUrl(javascript_responsive);
				
				
				if (onPageLoadFinished != null) {
					onPageLoadFinished.execute(view, url);
				}

				super.onPageFinished(view, url);
			}

			@Override
			@TargetApi(Build.VERSION_CODES.M)
			public void onReceivedError(WebView view,
					WebResourceRequest request, WebResourceError error) {
				
				String url;
				
				Log.d(TAG,
						"onReceivedError: " + error.getErrorCode() + " '"
								+ error.getDescription().toString() + "'");
				
				// A failed image, script or other part of the page leaves the page as it is
				if (!request.isForMainFrame()) {
					return;
				}

				// Trace for one URL: the first handshake failure finds no true entry, reloads the
				// URL, marks it true and returns. A second failure finds true, resets the entry to
				// false and falls through to reporting, so a third failure would reload again.
				// Descriptions that start with "Couldn't establish" after trimming (compared with
				// case) skip the reload and are reported at once.
				if ( (error.getErrorCode() == WebViewClient.ERROR_FAILED_SSL_HANDSHAKE)
					&& !error.getDescription().toString().trim().startsWith("Couldn't establish")) {
					
						url = request.getUrl().toString();
						
						Log.d(TAG, "SSL protocol error. isReloadAttempt = " + Boolean.TRUE.equals(reloadAttempts.get(url)));
							
						
						if (!Boolean.TRUE.equals(reloadAttempts.get(url))){
							view.loadUrl(url);
							reloadAttempts.put(url, true);
							return;
						}
						else{
							reloadAttempts.put(url, false);
						}
				}

				// ignore unknown, connect and redirect loop errors
				if (error.getErrorCode() != WebViewClient.ERROR_UNKNOWN
						&& error.getErrorCode() != WebViewClient.ERROR_CONNECT
						&& error.getErrorCode() != WebViewClient.ERROR_REDIRECT_LOOP) {
					// Stops loading and blanks the WebView before the owner's message is shown.
					clearContent();

					if (onPageLoadError != null) {
						onPageLoadError.execute(view, error.getErrorCode(),
								error.getDescription().toString(), request.getUrl().toString());
					} else {
						// Fallback when no owner callback is set.
						Toast.makeText(context, R.string.webview_failload_unknown,
								Toast.LENGTH_LONG).show();
					}

					if (progressBar != null) {
						progressBar.setVisibility(View.GONE);
					}
				} else {
					Log.d(TAG,
							error.getDescription() + " -- do nothing");
				}
			}
			
			// Older path with the same retry and reporting rules, but with no main-frame check,
			// since this callback carries no request, and the description is lowercased rather
			// than trimmed before the prefix check.
			@SuppressWarnings("deprecation")
			@Override
			public void onReceivedError(WebView view, int errorCode,
					String errorDescription, String failingUrl) {
				
				String url;
				
				
				Log.d(TAG,
						"onReceivedError: " + errorCode + " '"
								+ errorDescription.toString() + "'");
				
				if ( (errorCode == WebViewClient.ERROR_FAILED_SSL_HANDSHAKE)
					&& !errorDescription.toString().toLowerCase().startsWith("couldn't establish")) {
					
						url = failingUrl;
						
						Log.d(TAG, "SSL protocol error. isReloadAttempt = " + Boolean.TRUE.equals(reloadAttempts.get(url)));
							
						
						if (!Boolean.TRUE.equals(reloadAttempts.get(url))){
							view.loadUrl(url);
							reloadAttempts.put(url, true);
							return;
						}
						else{
							reloadAttempts.put(url, false);
						}
				}

				// ignore unknown, connect and redirect loop errors
				if (errorCode != WebViewClient.ERROR_UNKNOWN
						&& errorCode != WebViewClient.ERROR_CONNECT
						&& errorCode != WebViewClient.ERROR_REDIRECT_LOOP) {
					clearContent();

					if (onPageLoadError != null) {
						onPageLoadError.execute(view, errorCode,
								errorDescription, failingUrl);
					} else {
						Toast.makeText(context, R.string.webview_failload_unknown,
								Toast.LENGTH_LONG).show();
					}
					if (progressBar != null) {
						progressBar.setVisibility(View.GONE);
					}
				} else {
					Log.d(TAG, errorDescription + " -- do nothing");
				}
			}

			// the home page URL goes back; all other links open externally
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// A substring test, so any URL containing the home page URL, such as one with a
				// query string appended, counts as going back.
				if (url.contains(context.getString(R.string.dmv_mobile_homepage_url))) {
					if (onBackPress != null) {
						onBackPress.execute();
					}
				} else {
					try {
						context.startActivity(new Intent(Intent.ACTION_VIEW,
								Uri.parse(url)));
					} catch (ActivityNotFoundException e) {
						Log.d(TAG, "no app opens " + url);
					}
				}

				// Returning true for every URL means the WebView never follows a tapped link
				// itself, including the home page link.
				return true;
			}
		});

	}

	/**
	 * False for a null origin or one without a host or scheme. Otherwise scheme and host are
	 * compared with the policy URL's, ignoring case and any port or path. An http origin for the
	 * policy's https host is therefore refused.
	 */
	private boolean isPrivacyPolicyOrigin(String origin) {
		if (origin == null) {
			return false;
		}
		Uri requested = Uri.parse(origin);
		Uri policy = Uri.parse(context.getString(R.string.privacypolicy_url));
		return requested.getHost() != null && requested.getScheme() != null
				&& requested.getHost().equalsIgnoreCase(policy.getHost())
				&& requested.getScheme().equalsIgnoreCase(policy.getScheme());
	}

	public void setOnPageLoadFinished(
			GenericWebView.OnPageLoadFinished onPageLoadFinished) {
		this.onPageLoadFinished = onPageLoadFinished;
	}

	public void setOnBackPress(GenericWebView.OnBackPress onBackPress) {
		this.onBackPress = onBackPress;
	}

	public void setOnPageLoadError(GenericWebView.OnPageLoadError onPageLoadError) {
		this.onPageLoadError = onPageLoadError;
	}

	/**
	 * Each setter resets the bar state through progressBarReady, so a bar attached while a page is
	 * loading starts hidden.
	 */
	public void setProgressBar(ProgressBar progressBar) {
		this.progressBar = progressBar;
		progressBarReady();
	}

	public void setProgressBarContainer(ViewGroup progressBarContainer) {
		this.progressBarContainer = progressBarContainer;
		progressBarReady();
	}

	/**
	 * Hides both views, resets progress to 0 and clears the loading flag.
	 */
	protected void progressBarReady() {
		if (progressBar != null) {
			progressBar.setVisibility(View.GONE);
			progressBar.setProgress(0);
		}
		if (progressBarContainer != null) {
			progressBarContainer.setVisibility(View.GONE);
		}
		progressBarLoading = false;
	}

	protected void progressBarUpdate(int newProgress) {
		// Nothing is shown unless progressBarLoading is true, and nothing sets it true.
		if (progressBarLoading) {
			if (progressBar != null) {
				progressBar.setVisibility(View.VISIBLE);
				progressBar.setProgress(newProgress);
			}
			if (progressBarContainer != null) {
				progressBarContainer.setVisibility(View.VISIBLE);
			}
			// For example, progress 45 shows the bar at 45, while progress 80 hides it, resets it
			// to 0 and ends loading.
			if (newProgress > LOADING_FINISHED_BREAKPOINT) {
				if (progressBar != null) {
					progressBar.setVisibility(View.GONE);
					progressBar.setProgress(0);
				}
				if (progressBarContainer != null) {
					progressBarContainer.setVisibility(View.GONE);
				}
				progressBarLoading = false;
			}
		}
	}

	/**
	 * Stops the current load first so it cannot replace the blank content. From API 18 on, the
	 * blank comes from loading about:blank, and that load passes through the client's
	 * onPageFinished like any other page.
	 */
	public void clearContent() {
		self.stopLoading();
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
			self.clearView();
		} else {
			self.loadUrl("about:blank");
		}
	}
	
}
