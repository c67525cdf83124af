/*
 * Drives the online services screen of the main activity under Robolectric. Each test opens the
 * screen from the drawer and reads the service rows and outage notices. It then clicks,
 * long-presses or presses Back, and checks toasts, started intents, dialogs and the web view.
 * Failures are injected through ReplacementServer.failPaths, a static set shared by every test, so
 * clearFailures empties it after each one. The helpers look views up again on every call from the
 * activity that open stored.
 */
package gov.ca.dmv.online;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import gov.ca.dmv.AppRun;
import gov.ca.dmv.R;
import gov.ca.dmv.main.MainActivity;
import gov.ca.dmv.stubs.ReplacementServer;

/** Online services: the list from the feed, opening a service, the leave dialog, page errors and links. */
@RunWith(RobolectricTestRunner.class)
public class FragmentOnlineServicesTest {
    /**
     * URL of row 0's service. The tap, long-press and web view checks compare against it, so it
     * must match what the feed gives for the first row.
     */
    private static final String VR = "http://feeds.example/m7/wasapp/vr.html";
    /**
     * Set only by open, so root and webView work only after open has run in the same test.
     */
    private MainActivity activity;

    /**
     * Runs after every test, because failPaths is static and a path left in it would make the feed
     * fail in whichever test runs next.
     */
    @After
    public void clearFailures() {
        ReplacementServer.failPaths.clear();
    }

    /**
     * Stores the language before launching so the new activity starts in that language. It then
     * taps drawer row 2, which the toolbar check shows to be Online services, and returns the row
     * container.
     */
    private ViewGroup open(boolean spanish) throws Exception {
        AppRun.storeSpanish(spanish);
        activity = AppRun.launch().get();
        AppRun.tapDrawerRow(activity, 2);
        return (ViewGroup) activity.findViewById(R.id.selectionLayout);
    }

    private View root() {
        // Looks the fragment up by its tag on each call instead of caching it, so the snackbar,
        // outage and error lookups use the fragment's view at that moment.
        return activity.getSupportFragmentManager().findFragmentByTag("FRAGMENT_TAG_ONLINE").getView();
    }

    private WebView webView() {
        return (WebView) activity.findViewById(R.id.onlineWebView);
    }

    /** Glyph, title and subtitle per row; the current online outage lines over the list. */
    @Test
    public void listAndOutageNoticesShow() throws Exception {
        ViewGroup list = open(false);
        assertEquals("Online services", activity.getToolbar().getTitle().toString());
        assertEquals(Arrays.asList("\u2605", "Vehicle Registration Renewal", "Renew and pay fees online"),
                AppRun.visibleTexts(list.getChildAt(0)));
        // The English feed gives four rows; the failed-load test expects the same count once Retry
        // succeeds.
        assertEquals(4, list.getChildCount());
        // Each notice appears as its own line starting with a dash and a space.
        assertEquals(Arrays.asList("- Some online services are unavailable Sundays from 1 to 5 AM.",
                "- Registration renewal may be slow this week."), AppRun.texts(root(), R.id.onlineOutagesContainer));
    }

    @Test
    public void spanishSettingShowsSpanishServices() throws Exception {
        ViewGroup list = open(true);
        // Same row 0 as in English: the glyph is unchanged and only the title and subtitle are
        // Spanish.
        assertEquals(Arrays.asList("\u2605", "Renovación del registro", "Renueve y pague en línea"),
                AppRun.visibleTexts(list.getChildAt(0)));
    }

    @Test
    public void failedLoadShowsRetrySnackbar() throws Exception {
        // Failing the feed path leaves the list empty and shows the snackbar in its place.
        ReplacementServer.failPaths.add("/m7/online_services.json");
        ViewGroup list = open(false);
        assertEquals(0, list.getChildCount());
        assertEquals(Arrays.asList("Could not load the data. Check your connection.", "Retry"), AppRun.texts(root(), R.id.snackbarContainer));
        // Cleared before Retry so that the second request succeeds. Retry then fills all four rows
        // and removes the snackbar.
        ReplacementServer.failPaths.clear();
        AppRun.tapText(root().findViewById(R.id.snackbarContainer), "Retry");
        assertEquals(4, list.getChildCount());
        assertTrue(AppRun.texts(root(), R.id.snackbarContainer).isEmpty());
    }

    /** In-app services load in the web view, external ones leave the app; empty URL and no network give toasts. */
    @Test
    public void tappingAServiceOpensIt() throws Exception {
        ViewGroup list = open(false);
        // Row 2 is an outside service, so the click starts an ACTION_VIEW intent with its URL
        // instead of loading the web view.
        list.getChildAt(2).performClick();
        Intent external = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, external.getAction());
        assertEquals("http://feeds.example/m7/dlid.html", external.getDataString());
        // Row 3 has no URL and only produces a toast.
        list.getChildAt(3).performClick();
        assertEquals("This service is not available right now.", ShadowToast.getTextOfLatestToast());
        ConnectivityManager network = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo connected = network.getActiveNetworkInfo();
        // With no active network, a click on row 0 gives a toast and the web view stays hidden.
        // The saved NetworkInfo is restored before the next click.
        shadowOf(network).setActiveNetworkInfo(null);
        list.getChildAt(0).performClick();
        assertEquals("No network connection.", ShadowToast.getTextOfLatestToast());
        assertFalse(webView().isShown());
        shadowOf(network).setActiveNetworkInfo(connected);
        // With the network back, row 0 loads VR, the service title replaces the toolbar title and
        // a toast tells how to leave.
        list.getChildAt(0).performClick();
        assertEquals(VR, shadowOf(webView()).getLastLoadedUrl());
        assertTrue(webView().isShown());
        assertEquals("Vehicle Registration Renewal", activity.getToolbar().getTitle().toString());
        assertEquals("Press Back to leave Vehicle Registration Renewal.", ShadowToast.getTextOfLatestToast());
    }

    /** A long press only asks; "open in the browser" leaves the app, "open in the app" loads the web view. */
    @Test
    public void longPressOffersTwoChoices() throws Exception {
        ViewGroup list = open(false);
        // The long press only opens the choice list; choice 1 opens the service in the browser and
        // choice 0 opens it in the app.
        AppRun.longPress(list.getChildAt(0));
        assertFalse(webView().isShown());
        AppRun.choose(1);
        assertEquals(VR, shadowOf(activity).getNextStartedActivity().getDataString());
        AppRun.longPress(list.getChildAt(0));
        AppRun.choose(0);
        // Null shows that the in-app choice started no activity.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(VR, shadowOf(webView()).getLastLoadedUrl());
        assertTrue(webView().isShown());
    }

    /** Back from a service asks first: No stays on the page, Yes returns to the list. */
    @Test
    public void backFromAServiceAsksToLeave() throws Exception {
        ViewGroup list = open(false);
        list.getChildAt(0).performClick();
        activity.onBackPressed();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Leave the online service?", shadowOf(dialog).getTitle().toString());
        // The negative button is No: after settling, the page and the service title both stay.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        AppRun.settle();
        assertTrue(webView().isShown());
        assertEquals("Vehicle Registration Renewal", activity.getToolbar().getTitle().toString());
        activity.onBackPressed();
        // The positive button is Yes; afterwards the list is shown again under the Online services
        // title.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppRun.animate();
        assertFalse(webView().isShown());
        assertTrue(list.isShown());
        assertEquals("Online services", activity.getToolbar().getTitle().toString());
    }

    /** Connect errors are only logged; other page errors show the error panel, whose Retry reloads that page. */
    @Test
    public void pageErrorShowsPanelThatReloads() throws Exception {
        open(false).getChildAt(0).performClick();
        String page = "http://feeds.example/m7/wasapp/vr2.html";
        // ERROR_CONNECT on the page itself leaves the error panel hidden.
        AppRun.failLoad(webView(), page, WebViewClient.ERROR_CONNECT, true);
        assertFalse(root().findViewById(R.id.errorContainer).isShown());
        // A part of the page that fails, such as an image, leaves the page showing.
        AppRun.failLoad(webView(), "http://feeds.example/m7/logo.png", WebViewClient.ERROR_FILE_NOT_FOUND, false);
        assertFalse(root().findViewById(R.id.errorContainer).isShown());
        // ERROR_HOST_LOOKUP on the same page shows the panel. Its Retry reloads that failed URL,
        // vr2.html rather than VR, and hides the panel again.
        AppRun.failLoad(webView(), page, WebViewClient.ERROR_HOST_LOOKUP, true);
        assertEquals(Arrays.asList("The page could not be loaded.", "Retry"), AppRun.texts(root(), R.id.errorContainer));
        activity.findViewById(R.id.retry_button).performClick();
        assertEquals(page, shadowOf(webView()).getLastLoadedUrl());
        assertFalse(root().findViewById(R.id.errorContainer).isShown());
    }

    /** Notice times are in 24-hour form: a time in the noon hour is noon, not midnight. */
    @Test
    public void noticeTimesAreIn24HourForm() {
        // The string holds five '~'-separated fields: homepage, a start time, an end time, then
        // the English and Spanish texts. 12:30 to 13:00 is 30 minutes, or 1,800,000 ms. If 12 were
        // read on a 12-hour clock, 12:30 would become 00:30 and the gap would be 12.5 hours.
        OnlineOutageMessage notice = new OnlineOutageMessage("homepage~12/13/2026 12:30:00~12/13/2026 13:00:00~Noon.~Mediodía.");
        assertEquals(30 * 60 * 1000L, notice.getExpireDate().getTime() - notice.getActiveDate().getTime());
    }

    /** Links to the DMV home page ask to leave; the DL/ID link opens outside; /wasapp/ links get mobileapp=1. */
    @Test
    public void linksInsideAService() throws Exception {
        open(false).getChildAt(0).performClick();
        WebViewClient client = shadowOf(webView()).getWebViewClient();
        // True means the client handled the link itself. The DL/ID URL is passed on to an outside
        // activity with its query unchanged.
        assertTrue(client.shouldOverrideUrlLoading(webView(), "http://feeds.example/m7/dlid.html?x=1"));
        assertEquals("http://feeds.example/m7/dlid.html?x=1", shadowOf(activity).getNextStartedActivity().getDataString());
        // A /wasapp/ link is loaded again in the web view with ?mobileapp=1 appended.
        assertTrue(client.shouldOverrideUrlLoading(webView(), "http://feeds.example/m7/wasapp/appt.html"));
        assertEquals("http://feeds.example/m7/wasapp/appt.html?mobileapp=1", shadowOf(webView()).getLastLoadedUrl());
        // False leaves this link for the web view to load as usual.
        assertFalse(client.shouldOverrideUrlLoading(webView(), "http://feeds.example/m7/tls.html"));
        // The index page link is held and opens the leave dialog; Yes brings back the Online
        // services title.
        assertTrue(client.shouldOverrideUrlLoading(webView(), "http://feeds.example/m7/index.html"));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppRun.settle();
        assertEquals("Online services", activity.getToolbar().getTitle().toString());
    }
}
