/*
 * Runs the offices screen (drawer row 4) end to end as a user would: the list, sort buttons and
 * row swipes, pull to refresh, the filter, details, the lite and full maps, the copy dialogs and
 * Back. Data comes from ReplacementServer, whose static failPaths make chosen requests fail.
 * tearDown clears those paths and restores the Play services availability, so one test's settings
 * do not carry into the next. open launches the activity and opens the screen, optionally with a
 * granted permission and a last known fix near Sacramento. The other helpers then read what the
 * user sees.
 */
package gov.ca.dmv.offices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.Marker;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import gov.ca.dmv.AppRun;
import gov.ca.dmv.R;
import gov.ca.dmv.main.MainActivity;
import gov.ca.dmv.stubs.ReplacementServer;

/** The offices screen (drawer row 4) run as a user does, near Sacramento when a position is known. */
@RunWith(RobolectricTestRunner.class)
public class OfficesTest {
    /**
     * The four offices the loaded list holds; failedLoadOffersRetry counts them.
     */
    private static final String BROADWAY = "Sacramento Broadway", SOUTH = "Sacramento South",
            OAKLAND = "Oakland Claremont", SF = "San Francisco";
    /**
     * The activity under test: open sets it and every other helper reads it, so open must run
     * first in each test.
     */
    private MainActivity a;

    @After
    public void tearDown() {
        ReplacementServer.failPaths.clear();
        GooglePlayServicesUtil.setAvailability(ConnectionResult.SUCCESS);
    }

    private LocationManager locationManager() {
        return (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
    }

    private Location here() {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        // The distances in the assertions are measured from this point, for example 1.2 mi to
        // Sacramento Broadway.
        l.setLatitude(38.58);
        l.setLongitude(-121.49);
        l.setTime(System.currentTimeMillis());
        return l;
    }

    /** Opens the offices screen; with a position: permission granted, GPS on, a last known fix. */
    private void open(boolean located) throws Exception {
        if (located) {
            // Permission, provider and last known fix are all set before launch, so the screen has
            // a position from its first load.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
            shadowOf(locationManager()).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
            shadowOf(locationManager()).setLastKnownLocation(LocationManager.GPS_PROVIDER, here());
        }
        a = AppRun.launch().get();
        AppRun.tapDrawerRow(a, 4);
        AppRun.animate();
    }

    private String shown() {
        // Joining with | lets an assertion match neighbouring texts in order, such as a name
        // followed by its distance: "Sacramento Broadway|1.2 mi".
        return String.join("|", AppRun.visibleTexts(a.getWindow().getDecorView()));
    }

    private String title() {
        return a.getToolbar().getTitle().toString();
    }

    private List<String> rows() {
        List<String> names = new ArrayList<>();
        ListView list = a.findViewById(R.id.officesRecyclerView);
        // Only the rows laid out as list children are read, top to bottom, so the result is what
        // is on screen rather than the adapter's whole content.
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.officeName)).getText().toString());
        }
        return names;
    }

    private View row(String name) {
        ListView list = a.findViewById(R.id.officesRecyclerView);
        // A name not among the rows gives indexOf -1, and getChildAt then returns null.
        return list.getChildAt(rows().indexOf(name));
    }

    /** A quick horizontal swipe by dx in three steps. */
    private static void swipe(View v, float dx) {
        // All events share the down time t. x moves a third of dx per step, so dx -300 moves to
        // 300, then 200, and lifts at 100, all at y 20.
        long t = SystemClock.uptimeMillis();
        AppRun.touch(v, t, MotionEvent.ACTION_DOWN, 400, 20);
        for (int i = 1; i <= 3; i++) {
            // Each step advances the main looper's clock 10 ms, keeping the whole gesture within
            // 30 ms of app time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            AppRun.touch(v, t, i == 3 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE, 400 + dx * i / 3, 20);
        }
        AppRun.animate();
    }

    private void click(int id) {
        AppRun.tap(a.findViewById(id));
    }

    private GoogleMap map(int mapViewId) {
        GoogleMap[] map = new GoogleMap[1];
        ((MapView) a.findViewById(mapViewId)).getMapAsync(m -> map[0] = m);
        shadowOf(Looper.getMainLooper()).idle();
        return map[0];
    }

    private Marker marker(GoogleMap map, String title) {
        for (Marker m : map.getMarkers()) {
            if (m.getTitle().equals(title)) return m;
        }
        throw new AssertionError("no marker " + title);
    }

    private SearchView openFilter() {
        SearchView filter = (SearchView) AppRun.actionMenu(a).getChildAt(0);
        // search_button is an id inside the framework's SearchView, looked up by name in the
        // android package; tapping it expands the filter.
        AppRun.tap(filter.findViewById(a.getResources().getIdentifier("search_button", "id", "android")));
        return filter;
    }

    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void listIsSortedByNameWithDistances() throws Exception {
        open(true);
        // The list starts in name order, and each name is followed by its distance in miles from
        // here().
        assertEquals(Arrays.asList(OAKLAND, BROADWAY, SOUTH, SF), rows());
        assertTrue(shown(), shown().contains(OAKLAND + "|65.4 mi|" + BROADWAY + "|1.2 mi|" + SOUTH + "|6.6 mi|" + SF + "|75.2 mi"));
    }

    @Test
    public void locationPermissionIsAskedAndAFixShowsDistances() throws Exception {
        open(false);
        // Without the permission, opening the screen requests coarse location.
        assertEquals(Manifest.permission.ACCESS_COARSE_LOCATION, shadowOf(a).getLastRequestedPermission().requestedPermissions[0]);
        assertFalse(shown().contains(" mi"));

        shadowOf(a).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        shadowOf(locationManager()).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // The grant is passed to the activity directly with request code 0. A fix then arrives
        // through the location manager, and the distances appear.
        a.onRequestPermissionsResult(0, new String[] {Manifest.permission.ACCESS_COARSE_LOCATION},
                new int[] {PackageManager.PERMISSION_GRANTED});
        shadowOf(locationManager()).simulateLocation(here());
        AppRun.animate();
        assertTrue(shown(), shown().contains(BROADWAY + "|1.2 mi"));
    }

    @Test
    public void pullToRefreshReloadsKeepingTheSort() throws Exception {
        open(true);
        // The distance sort is chosen first so that the check after the reload shows the reload
        // kept it.
        click(R.id.sortDistanceButton);
        View pull = a.findViewById(R.id.swipeRefreshLayout);
        long t = SystemClock.uptimeMillis();
        AppRun.touch(pull, t, MotionEvent.ACTION_DOWN, 100, 10);
        // Dragging down half the view's height starts the refresh before the finger lifts.
        AppRun.touch(pull, t, MotionEvent.ACTION_MOVE, 100, pull.getHeight() / 2f);
        assertTrue(((SwipeRefreshLayout) pull).isRefreshing());
        AppRun.touch(pull, t, MotionEvent.ACTION_UP, 100, pull.getHeight() / 2f);
        AppRun.animate();
        assertFalse(((SwipeRefreshLayout) pull).isRefreshing());
        // Distance order: Broadway 1.2, South 6.6, Oakland 65.4, San Francisco 75.2 miles.
        assertEquals(Arrays.asList(BROADWAY, SOUTH, OAKLAND, SF), rows());
    }

    @Test
    public void failedLoadOffersRetry() throws Exception {
        // With the offices list failing, no rows load and the snackbar shows the network message
        // followed by Retry.
        ReplacementServer.failPaths.add("/m7/foims/offices.json");
        open(true);
        assertTrue(rows().isEmpty());
        assertTrue(shown(), shown().contains(a.getString(R.string.json_failload_network) + "|Retry"));

        ReplacementServer.failPaths.clear();
        // Retry loads again with the failure cleared, giving four rows and removing the snackbar.
        AppRun.tapText(a.findViewById(R.id.snackbarContainer), "Retry");
        assertEquals(4, rows().size());
        assertFalse(shown().contains("Retry"));
    }

    @Test
    public void sortButtonsSortAndReverse() throws Exception {
        open(true);
        // The list already uses the name sort, so pressing its button again reverses it.
        click(R.id.sortAlphaButton);
        assertEquals(Arrays.asList(SF, SOUTH, BROADWAY, OAKLAND), rows());
        click(R.id.sortDistanceButton);
        assertEquals(Arrays.asList(BROADWAY, SOUTH, OAKLAND, SF), rows());
        // A second press of the distance button reverses its order too, and the button stays
        // marked as selected.
        click(R.id.sortDistanceButton);
        assertEquals(Arrays.asList(SF, OAKLAND, SOUTH, BROADWAY), rows());
        assertEquals(R.drawable.tab_button_background_selected,
                shadowOf(a.findViewById(R.id.sortDistanceButton).getBackground()).getCreatedFromResId());
    }

    /** On a device whose numbers take a decimal comma, the distances still sort. */
    @Test
    public void distanceSortOnADecimalCommaDevice() throws Exception {
        Locale before = Locale.getDefault();
        // Locale.setDefault changes the default for the whole JVM, so the finally block restores
        // it for the other tests.
        Locale.setDefault(new Locale("es", "ES"));
        try {
            open(true);
            click(R.id.sortDistanceButton);
            assertEquals(Arrays.asList(BROADWAY, SOUTH, OAKLAND, SF), rows());
        } finally {
            Locale.setDefault(before);
        }
    }

    @Test
    public void swipeOnARowSwitchesTheSort() throws Exception {
        open(true);
        // A left swipe on a row switches to the distance sort, and a right swipe back to the name
        // sort.
        swipe(row(SF), -300);
        assertEquals(Arrays.asList(BROADWAY, SOUTH, OAKLAND, SF), rows());
        swipe(row(SF), 300);
        assertEquals(Arrays.asList(OAKLAND, BROADWAY, SOUTH, SF), rows());
    }

    @Test
    public void withoutPositionDistanceSortAsksForLocationSettings() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        // Permission is granted but location is off and no fix is set, so the screen has no
        // position.
        shadowOf(locationManager()).setLocationEnabled(false);
        open(false);
        swipe(row(SF), -300);
        assertEquals(a.getString(R.string.location_unavailable), toast());
        // The swipe also opens the system location settings for a result; this call takes that
        // request.
        Intent settings = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, settings.getAction());

        ShadowToast.reset();
        click(R.id.sortDistanceButton);
        assertEquals(a.getString(R.string.location_unavailable), toast());
        // The distance sort can't be used here, so the list stays in name order.
        assertEquals(Arrays.asList(OAKLAND, BROADWAY, SOUTH, SF), rows());

        // The user turns location on in the settings and comes back.
        shadowOf(locationManager()).setLocationEnabled(true);
        shadowOf(locationManager()).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(locationManager()).setLastKnownLocation(LocationManager.GPS_PROVIDER, here());
        // This takes the settings request made by the sort button, since the swipe's request was
        // taken above. Returning from it with location on lets the screen read the fix.
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        AppRun.animate();
        assertTrue(shown(), shown().contains(BROADWAY + "|1.2 mi"));
    }

    @Test
    public void filterNarrowsTheListAndBackClosesIt() throws Exception {
        open(true);
        click(R.id.sortDistanceButton);
        SearchView filter = openFilter();
        // The filter ignores case: "T" keeps the three names holding a t, and they stay in
        // distance order.
        filter.setQuery("T", false);
        AppRun.animate();
        assertEquals(Arrays.asList(BROADWAY, SOUTH, OAKLAND), rows());
        // No match: the list falls back to the name sort, and its button shows it.
        filter.setQuery("zzz", false);
        AppRun.animate();
        assertTrue(rows().isEmpty());
        assertEquals(R.drawable.tab_button_background_selected,
                shadowOf(a.findViewById(R.id.sortAlphaButton).getBackground()).getCreatedFromResId());

        // The first Back closes the filter and restores all four offices in name order; the second
        // leaves the screen for Home.
        AppRun.back(a);
        assertTrue(filter.isIconified());
        assertEquals(Arrays.asList(OAKLAND, BROADWAY, SOUTH, SF), rows());
        AppRun.back(a);
        assertEquals(a.getString(R.string.home), title());
    }

    @Test
    public void detailsShowTheOffice() throws Exception {
        open(true);
        // Pressing a row for 50 ms opens that office's details, titled with its name.
        AppRun.press(row(BROADWAY), 50);
        assertEquals(BROADWAY, title());
        String details = shown();
        // Each part is a run of neighbouring texts: distance, address and phone; the office
        // message; wait times; services with their marks; the nearby offices with their waits.
        for (String part : new String[] {"1.2 mi|100 Broadway Example St\nSacramento, CA 95818|(555) 555-0101",
                "This office closes at 3 PM on Fridays.", "With appointment|0:12|Without appointment|0:45",
                "Driver license and ID card photos|☑|Vehicle registration|☑|Motorcycle drive tests|☑|Self-service terminal|☑",
                SOUTH + "|2:10|→|" + OAKLAND + "|N/A|→"}) {
            assertTrue(details, details.contains(part));
        }
        assertFalse(details.contains("Expired message"));
        View body = a.findViewById(R.id.officeDetailsBody);
        // Each section has its own disclaimer container, which must hold only its own line.
        assertEquals("[Parking is limited.]", AppRun.visibleTexts(body.findViewById(R.id.officedisclaimersBasicInfo)).toString());
        assertEquals("[Closed on state holidays.]", AppRun.visibleTexts(body.findViewById(R.id.officedisclaimersOfficeHours)).toString());
        assertEquals("[Driving tests by appointment only.]", AppRun.visibleTexts(body.findViewById(R.id.officedisclaimersServices)).toString());
        ImageView photo = a.findViewById(R.id.officeImage);
        // Up to 100 rounds, each of 20 ms real time plus 250 ms of app time; the loop stops once
        // the photo has a drawable.
        for (int i = 0; i < 100 && photo.getDrawable() == null; i++) {
            Thread.sleep(20); // the photo loads on Picasso's own threads, in batches on the app's clock
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            AppRun.settle();
        }
        assertNotNull(photo.getDrawable());
        // The photo is then loaded once more to keep a copy, through a target that Picasso holds
        // only weakly, and that a collection before its batch is due must not lose; once the copy
        // is kept, the photo follows a scroll of the details at half speed.
        System.gc();
        int top = photo.getTop();
        // Scrolling the details by 100 must move the photo down by 50, half the scroll; the loop
        // waits up to 50 rounds for the first move.
        a.findViewById(R.id.officeDetailsScrollView).scrollTo(0, 100);
        for (int i = 0; i < 50 && photo.getTop() == top; i++) {
            Thread.sleep(20);
            AppRun.animate();
        }
        assertEquals(top + 50, photo.getTop());
        assertTrue(map(R.id.officeMapLite).getMarkers().get(0).getTitle().equals(BROADWAY));

        // Today's hours (Monday first), then another day picked in the spinner.
        String[] hours = {"8:00 AM - 5:00 PM", "8:00 AM - 5:00 PM", "9:00 AM - 5:00 PM", "8:00 AM - 5:00 PM",
                "8:00 AM - 5:00 PM", "Closed", "Closed"};
        Spinner day = body.findViewById(R.id.officeHoursDay);
        TextView time = body.findViewById(R.id.officeHoursTime);
        // getDayOfWeek gives Monday as 1, so subtracting 1 indexes hours. other is Wednesday (2),
        // or Saturday (5) when today is Wednesday. Either way its hours differ from today's, so
        // the last check fails if picking a day does not update the time.
        int today = LocalDate.now().getDayOfWeek().getValue() - 1, other = today == 2 ? 5 : 2;
        assertEquals(today, day.getSelectedItemPosition());
        assertEquals(hours[today], time.getText().toString());
        day.setSelection(other);
        AppRun.animate();
        assertEquals(hours[other], time.getText().toString());
    }

    @Test
    public void nearbyOfficeOpensItsDetails() throws Exception {
        open(true);
        AppRun.press(row(BROADWAY), 50);
        ViewGroup nearby = a.findViewById(R.id.officeNearbyButtons);
        // Button 1 is the second nearby office, Oakland Claremont, listed with N/A in the Broadway
        // details.
        AppRun.tap(nearby.getChildAt(1));
        assertEquals(OAKLAND, title());
        // Oakland's details show the offices_noqueue text in place of wait times.
        assertTrue(shown(), shown().contains(a.getString(R.string.offices_noqueue)));
        assertFalse(shown().contains("With appointment"));
    }

    @Test
    public void phoneAndAddressDialogs() throws Exception {
        open(true);
        AppRun.press(row(BROADWAY), 50);
        ClipboardManager clipboard = (ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE);
        a.findViewById(R.id.officePhoneContainer).performLongClick();
        AppRun.choose(0);
        // Choice 0 copies the phone number and toasts phone_copied; choice 1 starts a dial intent.
        assertEquals("(555) 555-0101", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(a.getString(R.string.phone_copied), toast());
        a.findViewById(R.id.officePhoneContainer).performLongClick();
        AppRun.choose(1);
        Intent dial = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // The dial URI keeps the digits and the space after the area code, so "(555) 555-0101"
        // becomes "555 5550101".
        assertEquals("tel:555 5550101", dial.getData().toString());

        a.findViewById(R.id.officeAddressContainer).performLongClick();
        AppRun.choose(0);
        // The copied address joins its lines with ", ".
        assertEquals("100 Broadway Example St, Sacramento, CA 95818", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(a.getString(R.string.address_copied), toast());
        a.findViewById(R.id.officeAddressContainer).performLongClick();
        AppRun.choose(1);
        Intent navigate = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, navigate.getAction());
        // In the map query each comma and each space of the copied address becomes +, so "St,
        // Sacramento" turns into "St++Sacramento".
        assertEquals("geo:0,0?q=100+Broadway+Example+St++Sacramento++CA+95818", navigate.getData().toString());
    }

    @Test
    public void rowLongPressOpensDetailsOrTheMap() throws Exception {
        open(true);
        // A row's long press offers two choices: 0 opens the details, 1 the full map.
        AppRun.longPress(row(SOUTH));
        AppRun.choose(0);
        assertEquals(SOUTH, title());
        AppRun.back(a);

        AppRun.longPress(row(SF));
        AppRun.choose(1);
        assertEquals(View.VISIBLE, a.findViewById(R.id.officesMapLayout).getVisibility());
        GoogleMap map = map(R.id.officesMapView);
        // The map opens with San Francisco's info window shown and the camera on its latitude at
        // zoom 10.
        assertEquals(marker(map, SF), map.getInfoWindowMarker());
        assertEquals(37.775, map.getCameraPosition().target.latitude, 1e-9);
        assertEquals(10, map.getCameraPosition().zoom, 0);
    }

    @Test
    public void fullMapMarkersInfoWindowsAndFilter() throws Exception {
        open(true);
        AppRun.press(row(OAKLAND), 50);
        click(R.id.officeMapLite);
        GoogleMap map = map(R.id.officesMapView);
        List<String> titles = new ArrayList<>();
        for (Marker m : map.getMarkers()) titles.add(m.getTitle());
        // Markers follow the list's name order, with the current position added last.
        assertEquals(Arrays.asList(OAKLAND, BROADWAY, SOUTH, SF, "You are here"), titles);

        map.clickMarker(marker(map, BROADWAY));
        AppRun.animate();
        // Clicking a marker moves the camera to that office. Its window shows name, distance,
        // address, phone, hours grouped by day and the hours disclaimer.
        assertEquals(38.563, map.getCameraPosition().target.latitude, 1e-9);
        assertTrue(shown(), shown().contains(BROADWAY + "| - 1.2 mi|100 Broadway Example St, Sacramento, CA 95818|(555) 555-0101|"
                + "Mon, Tue, Thu, Fri: 8:00 AM - 5:00 PM\nWed: 9:00 AM - 5:00 PM\nSat, Sun: Closed|Closed on state holidays."));

        // The current position's window is the plain one, and tapping it opens nothing.
        Marker me = marker(map, "You are here");
        map.clickMarker(me);
        map.clickInfoWindow(me);
        AppRun.animate();
        // Clicking the position marker's window leaves the full map open.
        assertEquals(View.VISIBLE, a.findViewById(R.id.officesMapLayout).getVisibility());

        SearchView filter = openFilter();
        filter.setQuery("san", false);
        AppRun.animate();
        titles.clear();
        for (Marker m : map.getMarkers()) titles.add(m.getTitle());
        // The filter applies to markers too: "san" keeps only San Francisco, and the position
        // marker stays.
        assertEquals(Arrays.asList(SF, "You are here"), titles);

        map.clickMarker(marker(map, SF));
        map.clickInfoWindow(marker(map, SF));
        AppRun.animate();
        // Clicking an office's info window opens its details.
        assertEquals(SF, title());
    }

    @Test
    public void backGoesMapToDetailsToListToHome() throws Exception {
        open(true);
        AppRun.press(row(SOUTH), 50);
        click(R.id.officeMapLite);
        assertEquals(View.VISIBLE, a.findViewById(R.id.officesMapLayout).getVisibility());
        // Back steps out one level at a time: map to details, details to list, list to Home.
        AppRun.back(a);
        assertEquals(SOUTH, title());
        assertEquals(View.GONE, a.findViewById(R.id.officesMapLayout).getVisibility());
        AppRun.back(a);
        assertEquals(a.getString(R.string.office_finder), title());
        assertEquals(View.GONE, a.findViewById(R.id.officeDetailsLayout).getVisibility());
        AppRun.back(a);
        assertEquals(a.getString(R.string.home), title());
    }

    @Test
    public void withoutPlayServicesDetailsShowTheErrorPanel() throws Exception {
        // With any status but SUCCESS, the details show the error panel in place of the lite map.
        GooglePlayServicesUtil.setAvailability(1);
        open(true);
        AppRun.press(row(BROADWAY), 50);
        View panel = a.findViewById(R.id.officeMapLiteLayout);
        assertNull(panel.findViewById(R.id.officeMapLite));
        assertTrue(AppRun.visibleTexts(panel).toString(), AppRun.visibleTexts(panel).containsAll(Arrays.asList(
                a.getString(R.string.googleplayservices_map), a.getString(R.string.googleplayservices_buttonmessage))));
        panel.findViewById(R.id.retry_button).performClick();
        Intent store = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The panel's button opens the store page of the Play services package.
        assertEquals("market://details?id=com.google.android.gms", store.getDataString());
    }

    /** A Play services status without a fix (19, a missing permission) gives the button nothing to open. */
    @Test
    public void playServicesStatusWithoutAFixOpensNothing() throws Exception {
        GooglePlayServicesUtil.setAvailability(19);
        open(true);
        AppRun.press(row(BROADWAY), 50);
        a.findViewById(R.id.officeMapLiteLayout).findViewById(R.id.retry_button).performClick();
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void failedMessagesAndWaitTimesLeaveTheirPartsEmpty() throws Exception {
        // With messages and wait times both failing, the details still open; wait times read N/A
        // and no message appears.
        ReplacementServer.failPaths.add("/m7/foims/messages.json");
        ReplacementServer.failPaths.add("/m7/foims/waittimes.csv");
        open(true);
        AppRun.press(row(BROADWAY), 50);
        assertEquals(BROADWAY, title());
        assertTrue(shown(), shown().contains("With appointment|N/A|Without appointment|N/A"));
        assertFalse(shown().contains("This office closes"));
    }
}
