package gov.ca.dmv.social;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import gov.ca.dmv.generic.GenericWebView;

/**
 * Web view for a social feed page: JavaScript on, links followed inside the view, and a failed
 * page load reported to the OnPageLoadError listener.
 */
public class SocialWebView extends GenericWebView {

    public SocialWebView(Context context) {
        super(context);
    }

    public SocialWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SocialWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void initialize() {
        getSettings().setJavaScriptEnabled(true);
        // This replaces any client set before. Links follow WebViewClient's default and load
        // inside this view.
        setWebViewClient(new WebViewClient() {
            // Also reached on API 23+, where the framework passes main-frame errors on to it.
            @SuppressWarnings("deprecation")
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // The listener is optional. Sub-resource failures never reach this method, so the
                // listener hears only of the page itself failing.
                if (onPageLoadError != null) {
                    onPageLoadError.execute(view, errorCode, description, failingUrl);
                }
            }
        });
    }
}
