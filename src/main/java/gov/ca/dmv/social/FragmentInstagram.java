/*
 * Shows the Instagram feed as a web page in a SocialWebView rather than parsing data. loadFeed
 * loads a URL taken from a string resource. Page load errors reported by the view show a snackbar
 * whose retry action calls loadFeed again. The web view's state is saved in onSaveInstanceState
 * and restored in onActivityCreated.
 */
package gov.ca.dmv.social;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import gov.ca.dmv.R;
import gov.ca.dmv.generic.GenericWebView;

public class FragmentInstagram extends BaseSocialFragment {
    public static final String FRAGMENT_TAG = "FRAGMENT_TAG_INSTAGRAM";
    public static final String TAG = "instagram";

    private final FragmentInstagram self = this;

    private SwipeRefreshLayout swipeRefreshLayout = null;

    private SocialWebView webView;

    private static final String instagram_url = "http://feeds.example/m7/ig.html";

    public FragmentInstagram() {
        setDisplayTitle(R.string.instagram);
        setFragmentTag(FRAGMENT_TAG);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_instagram, container, false);

        // SwipeRefreshLayout
        swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setColorSchemeColors(
            ContextCompat.getColor(context, R.color.instagramPrimary),
            ContextCompat.getColor(context, R.color.textColorPrimary)
        );
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadFeed();
            }
        });

        // WebView
        webView = (SocialWebView) rootView.findViewById(R.id.instagramWebView);
        // Load errors arrive after loadFeed has returned and already marked the tab loaded, so the
        // retry must call loadFeed again.
        webView.setOnPageLoadError(new GenericWebView.OnPageLoadError() {
            @Override
            public void execute(WebView view, int errorCode, String description, String failingUrl) {

                displaySocialError(R.string.instagram_failload_network, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        hideSnackbar();
                        loadFeed();
                    }
                });

            }
        });

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // savedInstanceState is null on first creation, so there is nothing to restore and
        // loadFeed supplies the content instead.
        if(webView != null && savedInstanceState != null) {
            webView.restoreState(savedInstanceState);
            Log.d(TAG, "webview restorestate finished");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        if (webView != null) {
            webView.saveState(outState);
            Log.d(TAG, "webview saveState finished");
        }
    }

    /**
     * Load IG feed by loading a WebView
     * */
    @Override
    public void loadFeed() {
        if (!canLoadFeed) {
            Log.d(TAG, "canLoadFeed is false");
            return;
        }

        Log.d(TAG, "ig loadFeed");

        hideSocialError();

        self.setLoading(true);

        if(webView != null) {
            // loadUrl returns before the page finishes, so the flags set below record that a load
            // was started, not that it completed.
            webView.loadUrl(getString(R.string.instagram_url));
            Log.d(TAG, "ig loadFeed loadUrl()");
        }

        // Only stops a spinner started by a pull; this method never turns it on.
        if(swipeRefreshLayout != null)
            swipeRefreshLayout.setRefreshing(false);

        self.setLoaded(true);
        self.setLoading(false);

    }
}
