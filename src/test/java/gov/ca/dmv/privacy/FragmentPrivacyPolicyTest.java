/*
 * Robolectric tests of the privacy policy screen. open() launches MainActivity through AppRun and
 * taps drawer row 8, and each test then reads the web view through its Robolectric shadow. The
 * first test feeds load failures in through AppRun.failLoad: a failing image leaves the policy in
 * place, while a failure of the policy URL itself swaps the page for about:blank and shows a
 * snackbar whose Retry loads the policy again. The second test calls the web view client's
 * shouldOverrideUrlLoading directly and follows where each link leads.
 */
package gov.ca.dmv.privacy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import gov.ca.dmv.AppRun;
import gov.ca.dmv.R;
import gov.ca.dmv.main.MainActivity;

/** Privacy policy: the policy page in the web view, the Retry snackbar after an error, and its links. */
@RunWith(RobolectricTestRunner.class)
public class FragmentPrivacyPolicyTest {
    /**
     * Expected URL both for the first load and for the reload after Retry; each check compares it
     * with the shadow's last loaded URL.
     */
    private static final String POLICY = "http://feeds.example/m7/privacy.html";

    /**
     * Every test calls this first, so each one works on a fresh activity already switched to the
     * privacy screen.
     */
    private static MainActivity open() throws Exception {
        MainActivity activity = AppRun.launch().get();
        AppRun.tapDrawerRow(activity, 8);
        return activity;
    }

    @Test
    public void loadsPolicyAndRetriesAfterAnError() throws Exception {
        MainActivity activity = open();
        WebView webView = (WebView) activity.findViewById(R.id.privacypolicyWebView);
        assertEquals("Privacy policy", activity.getToolbar().getTitle().toString());
        assertEquals(POLICY, shadowOf(webView).getLastLoadedUrl());
        // A part of the page that fails, such as an image, leaves the policy showing.
        AppRun.failLoad(webView, "http://feeds.example/m7/logo.png", WebViewClient.ERROR_FILE_NOT_FOUND, false);
        assertEquals(POLICY, shadowOf(webView).getLastLoadedUrl());
        assertTrue(AppRun.visibleTexts(activity.findViewById(R.id.snackbarContainer)).isEmpty());
        // Unlike the image failure above, this one names the policy URL itself and passes true as
        // the last argument, which the checks below show blanks the page and raises the snackbar.
        AppRun.failLoad(webView, POLICY, WebViewClient.ERROR_HOST_LOOKUP, true);
        assertEquals("about:blank", shadowOf(webView).getLastLoadedUrl());
        assertEquals(Arrays.asList("No network connection.", "Retry"),
                AppRun.visibleTexts(activity.findViewById(R.id.snackbarContainer)));
        // Retry has to do two things, both asserted below: load POLICY again and dismiss the
        // snackbar.
        AppRun.tapText(activity.findViewById(R.id.snackbarContainer), "Retry");
        assertEquals(POLICY, shadowOf(webView).getLastLoadedUrl());
        assertTrue(AppRun.visibleTexts(activity.findViewById(R.id.snackbarContainer)).isEmpty());
    }

    /** The DMV home-page link goes Home; any other link opens outside the app. */
    @Test
    public void linksGoHomeOrOutside() throws Exception {
        MainActivity activity = open();
        WebView webView = (WebView) activity.findViewById(R.id.privacypolicyWebView);
        WebViewClient client = shadowOf(webView).getWebViewClient();
        // A true result means the web view does not load the link itself; for this link the app
        // starts an ACTION_VIEW intent instead, read back from the shadow activity.
        assertTrue(client.shouldOverrideUrlLoading(webView, "http://www.example.gov/contact"));
        Intent outside = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, outside.getAction());
        assertEquals("http://www.example.gov/contact", outside.getDataString());
        // index.html on the feed host counts as the home link; settle runs the queued work so that
        // the toolbar title already shows the switch to Home.
        assertTrue(client.shouldOverrideUrlLoading(webView, "http://feeds.example/m7/index.html"));
        AppRun.settle();
        assertEquals("Home", activity.getToolbar().getTitle().toString());
    }
}
