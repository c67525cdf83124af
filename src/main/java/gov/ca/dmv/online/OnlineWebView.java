package gov.ca.dmv.online;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.webkit.GeolocationPermissions;
import android.webkit.SslErrorHandler;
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
import gov.ca.dmv.helper.DeviceStatus;

import java.util.HashMap;
import java.util.Map;

/**
 * Extension to WebView for Online Services
 * Class to help with management of the following:
 *   ProgressBar related behavior
 *   onBackPress action --> navigating back to Online Services home page
 */
public class OnlineWebView extends WebView {
    /**
     * Log tag for every message written by this view.
     */
    private static final String TAG = "onlinewebview";

    private ProgressBar progressBar;
    private boolean progressBarLoading = false;
    /**
     * Progress above this percent counts as loaded: the bar is hidden and reset, so at 81 it
     * disappears even though the page may still be finishing.
     */
    private static final int LOADING_FINISHED_BREAKPOINT = 80;

    /**
     * Query parameter added to /wasapp/ urls. Its presence also keeps handleUrlLoading from
     * appending it a second time.
     */
    private static final String MOBILEAPP_PARAM = "mobileapp=1";

    private GenericWebView.OnBackPress onBackPress;

    private GenericWebView.OnPageLoadError onPageLoadError;

    private GenericWebView.OnReceivedSslError onReceivedSslError;

    /**
     * Alias for this, so the anonymous clients below can reach the view's own methods without
     * writing OnlineWebView.this.
     */
    private final OnlineWebView self = this;

    private Context context;

    // Tracks, per url, whether a reload has already been attempted after an SSL handshake error.
    // Only one reload is attempted; a further error on the same url is reported.
    private Map<String, Boolean> reloadAttempts = new HashMap<>();

    /**
     * Default Constructor
     * @param context Context
     */
    public OnlineWebView(Context context) {
        super(context);
        // Kept for resource lookups, toasts and starting activities from the clients, all of which
        // run after construction.
        this.context = context;

        // Every constructor runs the same setup, so views built in code and views inflated from
        // xml behave alike.
        initialize();
    }

    /**
     * Loads the WebView from xml
     * @param context Context
     * @param attrs AttributeSet
     */
    public OnlineWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;

        initialize();
    }

    /**
     * Loads the WebView from xml including style attributes
     * @param context Context
     * @param attrs AttributeSet includes value of R.attr.webViewStyle
     * @param defStyleAttr value of R.attr.webViewStyle
     */
    public OnlineWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;

        initialize();
    }

    /**
     * Initializing Web View Settings
     */
    private void initialize() {
        // Settings are applied before any client is attached, so the first load already uses them.
        WebSettings webSettings = self.getSettings();
        // Javascript
        webSettings.setJavaScriptEnabled(true);
        // Windows may be opened by script, but multiple windows are turned off, so the WebView
        // does not create a separate window for them.
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setSupportMultipleWindows(false);

        // Zoom settings
        webSettings.setBuiltInZoomControls(true);
        // Pinch zoom still works; only the on-screen zoom buttons are hidden.
        webSettings.setDisplayZoomControls(false);

        // security: disable possibility of listening to user location
        webSettings.setGeolocationEnabled(false);
        // appcache and file access disabled
        webSettings.setAppCachePath(context.getApplicationContext().getCacheDir().getAbsolutePath());
        // A cache path is set, but the app cache itself is disabled on the line after next.
        webSettings.setAllowFileAccess(false);
        webSettings.setAppCacheEnabled(false);

        // Normal HTTP caching rules apply instead.
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        // security: disable use of Geo Location API everywhere
        self.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
                // Always deny geolocation permission
                callback.invoke(origin, false, false);
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Progress is reported to the bar only while progressBarLoading is set; see
                // progressBarUpdate.
                progressBarUpdate(newProgress);
            }
        });

        self.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // Load up javascript to remove links
                String js = String.format(context.getString(R.string.js_online_removelinks_format),
                                          context.getString(R.string.dmv_mobile_homepage_url));
                // Runs on every finished page, including about:blank after clearContent. The
                // script removes links and is given the mobile home page url as its format
                // argument.
                self.loadUrl(js);

                // Load up javascript to inject responsive template
                String js_responsive = context.getString(R.string.js_online_responsivetemplate);
                // Injected after the link-removal script, so both run on each finished page.
                self.loadUrl(js_responsive);

                super.onPageFinished(view, url);
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                Log.d(TAG, "onReceivedSslError: " + error.getPrimaryError());

                // The handler is passed on to the registered listener, which decides whether to
                // proceed or cancel. Without a listener only a toast is shown and the handler is
                // not called.
                if (onReceivedSslError != null) {
                    onReceivedSslError.execute(view, handler, error, error.getUrl().toString());
                } else {
                    Toast.makeText(context, R.string.webview_failload_unknown, Toast.LENGTH_LONG).show();
                }
            }

            @Override
            @TargetApi(Build.VERSION_CODES.M)
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // API 23+ variant. Its logic mirrors the deprecated (int, String, String) overload
                // below, which hears only of the main frame, so a change to one should be made in
                // both.
                Log.d(TAG, "onReceivedError: " + error.getErrorCode() + " '" + error.getDescription().toString() + "'");
                // A failed image, script or other part of the page leaves the page as it is
                if (!request.isForMainFrame()) {
                    return;
                }
                // An SSL handshake failure is retried once per url. Failures whose description
                // starts with "Couldn't establish" are not retried and fall through to the normal
                // error handling.
                if (error.getErrorCode() == WebViewClient.ERROR_FAILED_SSL_HANDSHAKE &&
                    !error.getDescription().toString().trim().startsWith("Couldn't establish")) {
                    String url = request.getUrl().toString();
                    boolean isReloadAttempt = Boolean.TRUE.equals(reloadAttempts.get(url));
                    Log.d(TAG, "SSL protocol error. isReloadAttempt = " + isReloadAttempt);

                    if (!isReloadAttempt) {
                        // Retry loading the url once
                        view.loadUrl(url);

                        // Recording true makes the next handshake failure on this url skip the
                        // retry. Returning here skips the clear and report steps for this failure.
                        reloadAttempts.put(url, true);
                        return;
                    } else {
                        // The second failure resets the flag, so a later failure on the same url
                        // is retried once more, then handled as an error.
                        reloadAttempts.put(url, false);
                    }
                }

                // Unknown, connect and redirect-loop errors leave the current page and progress
                // bar untouched; they are only logged.
                if (error.getErrorCode() == ERROR_UNKNOWN || error.getErrorCode() == ERROR_CONNECT || error.getErrorCode() == ERROR_REDIRECT_LOOP) {
                    // Error code written to logcat above
                    Log.d(TAG, error.getDescription() + " -- do nothing");
                } else {
                    // The failed page is cleared before the listener runs, so the listener sees a
                    // blank view.
                    clearContent();

                    if (onPageLoadError != null) {
                        onPageLoadError.execute(view, error.getErrorCode(), error.getDescription().toString(), request.getUrl().toString());
                    } else {
                        Toast.makeText(context, R.string.webview_failload_unknown, Toast.LENGTH_LONG).show();
                    }

                    // disable progress bar
                    if (progressBar != null) {
                        progressBar.setVisibility(GONE);
                    }
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String errorDescription, String failingUrl) {
                // Deprecated pre-M variant. It compares the lowercased description, while the M
                // variant compares the trimmed one.
                Log.d(TAG, "onReceivedError: " + errorCode + " '" + errorDescription.toString() + "'");
                if (errorCode == WebViewClient.ERROR_FAILED_SSL_HANDSHAKE &&
                        !errorDescription.toString().toLowerCase().startsWith("couldn't establish")) {
                    String url = failingUrl;
                    boolean isReloadAttempt = Boolean.TRUE.equals(reloadAttempts.get(url));
                    Log.d(TAG, "SSL protocol error. isReloadAttempt = " + isReloadAttempt);

                    if (!isReloadAttempt) {
                        // Retry loading the url once
                        view.loadUrl(url);

                        reloadAttempts.put(url, true);
                        return;
                    } else {
                        reloadAttempts.put(url, false);
                    }
                }

                if (errorCode == ERROR_UNKNOWN || errorCode == ERROR_CONNECT || errorCode == ERROR_REDIRECT_LOOP) {
                    // Error code written to logcat above
                    Log.d(TAG, errorDescription + " -- do nothing");
                } else {
                    clearContent();

                    if (onPageLoadError != null) {
                        onPageLoadError.execute(view, errorCode, errorDescription, failingUrl);
                    } else {
                        Toast.makeText(context, R.string.webview_failload_unknown, Toast.LENGTH_LONG).show();
                    }

                    // disable progress bar
                    if (progressBar != null) {
                        progressBar.setVisibility(GONE);
                    }
                }
            }

            @Override
            @TargetApi(Build.VERSION_CODES.N)
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                String url = request.getUrl().toString();
                // A url handled in handleUrlLoading is consumed; otherwise the default decision is
                // used.
                return !handleUrlLoading(view, url) ? super.shouldOverrideUrlLoading(view, request)
                                                    : true;
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return !handleUrlLoading(view, url) ? super.shouldOverrideUrlLoading(view, url)
                                                    : true;
            }

            /**
             * Result true if the url was handled here (opened externally, routed home or reloaded)
             * result false if the WebView should load the url itself
             */
            private boolean handleUrlLoading(WebView view, String url) {
                // Every navigation starts by hiding and resetting the bar. That clears a bar left
                // showing after a page that failed.
                progressBarReady();

                // Links to the Online Services home page: use onBackPress instead of loading it again
                if ((url.equals(context.getString(R.string.dmv_mobile_homepage_url)) ||
                        url.contains(context.getString(R.string.dmv_mobile_onlineservices_url)) ||
                        url.contains(context.getString(R.string.dmv_mobile_homepage_url_old)) ||
                        url.contains(context.getString(R.string.dmv_mobile_onlineservices_url_old))) &&
                        self.onBackPress != null) {
                    self.onBackPress.execute();
                    return true;
                } else if (url.contains(context.getString(R.string.dmv_online_dlid_services_url))) {
                    // Exception:
                    // Allow this page to open in the external browser
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    // Handed to an external app through ACTION_VIEW and never loaded inside this
                    // view.
                    context.startActivity(intent);
                    return true;
                }  else if (!DeviceStatus.isNetworkAvailable(context)) {
                    Log.d(TAG, "Network unavailable. Do not load page.");
                    Toast.makeText(context, R.string.webview_failload_network, Toast.LENGTH_SHORT).show();
                    return true;
                } else if (url.contains("/wasapp/") && !url.contains(MOBILEAPP_PARAM)) {
                    // Append the mobileapp=1 parameter to /wasapp/ urls
                    String extraParam = MOBILEAPP_PARAM;
                    // Example: "/wasapp/x" becomes "/wasapp/x?mobileapp=1", and "/wasapp/x?a=b"
                    // becomes "/wasapp/x?a=b&mobileapp=1".
                    if (url.contains("?")) {
                        extraParam = "&" + extraParam;
                    } else {
                        extraParam = "?" + extraParam;
                    }
                    url += extraParam;

                    // The rewritten url comes back through this method, but it now contains the
                    // parameter, so it is loaded normally and not rewritten again.
                    self.loadUrl(url);

                    // Not loading finished fully; internally loading another page!
                    progressBarLoading = true;
                    return true;
                } else {
                    // Loading happened starting
                    progressBarLoading = true;
                    // The bar is armed before the default decision is returned, so the coming load
                    // shows progress.
                    return super.shouldOverrideUrlLoading(view, url);
                }
            }
        });
    }

    /**
     * Override postUrl function of WebView
     * Route Network Unavailable
     * @param url URL to load (Code added: check if Network is available)
     * @param postData
     */
    @Override
    public void postUrl(String url, byte[] postData) {
        // POST loads do not pass through shouldOverrideUrlLoading, so the network check is
        // repeated here.
        if (DeviceStatus.isNetworkAvailable(context)) {
            super.postUrl(url, postData);
        } else {
            Log.d(TAG, "Network unavailable. Do not load page.");
            Toast.makeText(context, R.string.webview_failload_network, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Setter for progressBar
     * @param progressBar Progress Bar to control
     */
    public void setProgressBar(ProgressBar progressBar) {
        this.progressBar = progressBar;
        // A newly attached bar starts hidden at 0 and stays hidden until a navigation sets
        // progressBarLoading.
        progressBarReady();
    }

    /**
     * Setter for onBackPress
     * @param onBackPress OnBackPress to execute
     */
    public void setOnBackPress(GenericWebView.OnBackPress onBackPress) {
        this.onBackPress = onBackPress;
    }

    /**
     * Setter for onPageLoadError
     * @param onPageLoadError OnPageLoadError to execute
     */
    public void setOnPageLoadError(GenericWebView.OnPageLoadError onPageLoadError) {
        this.onPageLoadError = onPageLoadError;
    }

    /**
     * Setter for OnReceivedSslError
     * @param onReceivedSslError OnReceivedSslError to execute
     */
    public void setOnReceivedSslError(GenericWebView.OnReceivedSslError onReceivedSslError) {
        this.onReceivedSslError = onReceivedSslError;
    }

    /**
     * Clear Content of this webview
     */
    public void clearContent() {
        // The current load is stopped first, so a late page cannot replace the blank content.
        self.stopLoading();
        // clear the page
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            // Below API 18, clearView is used; newer versions load about:blank, which also
            // triggers onPageFinished.
            self.clearView();
        } else {
            self.loadUrl("about:blank");
        }
    }

    /**
     * Initialize Progress Bar
     */
    private void progressBarReady() {
        // showing that progress is finished in the event that it has not finished on the
        // last page (ie: page that had an error)
        if (progressBar != null) {
            progressBar.setVisibility(GONE);
            progressBar.setProgress(0);
        }

        // Progress updates are ignored until handleUrlLoading sets this flag again.
        progressBarLoading = false;
    }

    /**
     * Progress bar update
     * @param progress Updating Progress Bar by progress value
     */
    private void progressBarUpdate(int progress) {
        // Updates that arrive while not loading, for example during the first load or loadUrl
        // calls made in code, never show the bar.
        if (progressBarLoading) {
            if (progressBar != null) {
                progressBar.setVisibility(VISIBLE);
                progressBar.setProgress(progress);
            }

            // Example: 50 shows the bar at 50, and 81 hides it and resets it to 0.
            if (progress > LOADING_FINISHED_BREAKPOINT) {
                if (progressBar != null) {
                    progressBar.setVisibility(GONE);
                    progressBar.setProgress(0);
                }

                progressBarLoading = false;
            }
        }
    }
}
