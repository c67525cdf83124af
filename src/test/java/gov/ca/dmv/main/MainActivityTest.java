/*
 * Checks the main activity's navigation as a user meets it: the Home start, each drawer row, Back
 * with and without an open drawer, survival across recreation, the one-time crash notice,
 * navigation event logging and the Play services client over a pause. assertScreen is the shared
 * check. It compares the toolbar title with TITLES, requires one visible screen in the content
 * frame and reads the highlight of every drawer row. Activities come from AppRun.launch, and
 * AppRun.settle follows each step that changes the screen.
 */
package gov.ca.dmv.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.ColorDrawable;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import gov.ca.dmv.AppRun;
import gov.ca.dmv.R;

/** The start, the drawer and Back (issue 7). */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /** The screens' titles in drawer order (rows 1 to 8). */
    static final int[] TITLES = {R.string.home, R.string.onlineservices, R.string.practiceexams,
            R.string.office_finder, R.string.social, R.string.videos, R.string.settings, R.string.privacypolicy};

    /** What the user sees: the toolbar title, the one screen shown, and the highlighted drawer row. */
    static void assertScreen(MainActivity activity, int position) {
        // position counts from 1, as the drawer rows do, so TITLES is read at position - 1;
        // position 4, for example, expects the office finder title.
        assertEquals(activity.getString(TITLES[position - 1]), activity.getToolbar().getTitle().toString());
        ViewGroup content = (ViewGroup) activity.findViewById(R.id.content_frame);
        int shown = 0;
        // Screens sit side by side as children of content_frame and are switched by visibility, so
        // counting the VISIBLE ones catches a screen left showing behind the new one.
        for (int i = 0; i < content.getChildCount(); i++) {
            if (content.getChildAt(i).getVisibility() == View.VISIBLE) shown++;
        }
        assertEquals(1, shown);
        ListView list = (ListView) activity.findViewById(R.id.drawerList);
        for (int row = 1; row <= 8; row++) {
            // Adapter position 0 is not checked; rows 1 to 8 are the ones TITLES describes.
            View rowView = list.getAdapter().getView(row, null, list);
            int color = ((ColorDrawable) rowView.getBackground().getCurrent()).getColor();
            // Both directions are checked: the chosen row must carry the itemSelected colour and
            // every other row must not. getCurrent reads the background's present state, which the
            // cast expects to be a plain colour.
            assertEquals("row " + row, row == position, color == activity.getColor(R.color.itemSelected));
        }
    }

    public static String rowText(ListView drawer, int row) {
        // Reads a drawer row's label from a row view built by the adapter, not from the list's
        // on-screen children.
        return ((TextView) drawer.getAdapter().getView(row, null, drawer).findViewById(R.id.text)).getText().toString();
    }

    static boolean drawerOpen(MainActivity activity) {
        return ((DrawerLayout) activity.findViewById(R.id.drawer_layout))
                .isDrawerOpen(activity.findViewById(R.id.fragment_drawer));
    }

    @Test
    public void startShowsHomeInEnglish() throws Exception {
        MainActivity activity = AppRun.launch().get();
        assertScreen(activity, 1);
        assertFalse(drawerOpen(activity));
        List<String> texts = AppRun.visibleTexts(activity.findViewById(R.id.content_frame));
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("Welcome to the California DMV",
                "Online services", "Practice exams", "Office finder", "Social", "Videos")));
    }

    @Test
    public void drawerOpensEachScreenAndBackReturnsHome() throws Exception {
        MainActivity activity = AppRun.launch().get();
        // Walking from row 8 down to 1 visits every screen once and ends on Home. Back is skipped
        // at row 1 because Back from Home finishes the activity, as the next test shows.
        for (int position = 8; position >= 1; position--) {
            AppRun.tapDrawerRow(activity, position);
            assertScreen(activity, position);
            assertFalse(drawerOpen(activity));
            if (position > 1) {
                activity.onBackPressed();
                AppRun.settle();
                assertScreen(activity, 1);
            }
        }
    }

    @Test
    public void backClosesAnOpenDrawerFirstAndLeavesFromHome() throws Exception {
        MainActivity activity = AppRun.launch().get();
        AppRun.tapDrawerRow(activity, 5);
        AppRun.openDrawer(activity);
        assertTrue(drawerOpen(activity));
        // This first Back only closes the drawer, so screen 5 (Social) stays and no settle is
        // needed.
        activity.onBackPressed();
        assertFalse(drawerOpen(activity));
        assertScreen(activity, 5);
        // From Social, Back goes to Home without finishing; only a Back pressed on Home finishes
        // the activity.
        activity.onBackPressed();
        AppRun.settle();
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void crashNoticeShowsOnceAfterACrash() throws Exception {
        assertNull(AppRun.launch().get().findViewById(R.id.snackbar_text));
        // An uncaught exception on a separate thread must leave a crash record; join makes sure
        // the thread has died before the next activity is built.
        Thread crashing = new Thread(() -> {
            throw new IllegalStateException("test crash");
        });
        crashing.start();
        crashing.join();
        MainActivity next = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("The app closed unexpectedly last time.",
                ((TextView) next.findViewById(R.id.snackbar_text)).getText().toString());
        // A third start shows no notice, so the record is consumed once it has been shown.
        assertNull(Robolectric.buildActivity(MainActivity.class).setup().get().findViewById(R.id.snackbar_text));
    }

    @Test
    public void drawerAndHomeTilesSendNavigationEvents() throws Exception {
        MainActivity activity = AppRun.launch().get();
        // Row 4 opens the offices screen, expected to log the Drawer_Offices label; the Videos
        // tile then logs Home_Videos.
        AppRun.tapDrawerRow(activity, 4);
        activity.onBackPressed();
        AppRun.settle();
        activity.findViewById(R.id.homeVideos).performClick();
        AppRun.settle();
        assertScreen(activity, 6);
        List<String> hits = new ArrayList<>();
        // Only messages carrying an &el= field are counted, which picks the two navigation events
        // out of any other lines logged under the same tag.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("GAv4")) {
            if (item.msg.contains("&el=")) hits.add(item.msg);
        }
        assertEquals(hits.toString(), 2, hits.size());
        for (String hit : hits) {
            assertTrue(hit, hit.startsWith("Hit UA-00000000-0 ")
                    && hit.contains("&ec=Android") && hit.contains("&ea=Navigation") && hit.contains("&t=event"));
        }
        // The hits appear in the order of the taps: drawer first, tile second.
        assertTrue(hits.get(0), hits.get(0).contains("&el=Drawer_Offices"));
        assertTrue(hits.get(1), hits.get(1).contains("&el=Home_Videos"));
    }

    /** A pause ends the Play services connection; the resume makes a new one. */
    @Test
    public void pauseDisconnectsThePlayServicesClient() throws Exception {
        ActivityController<MainActivity> controller = AppRun.launch();
        GoogleApiClient first = controller.get().getGoogleApiClient();
        // The first client is checked again after the resume, so a client that simply reconnected
        // in place would fail the assertFalse below.
        assertTrue(first.hasConnectedApi(LocationServices.API));
        controller.pause().resume();
        AppRun.settle();
        assertFalse(first.hasConnectedApi(LocationServices.API));
        assertTrue(controller.get().getGoogleApiClient().hasConnectedApi(LocationServices.API));
    }

    @Test
    public void everyScreenSurvivesRecreation() throws Exception {
        ActivityController<MainActivity> controller = AppRun.launch();
        for (int position = 1; position <= 8; position++) {
            // recreate replaces the activity, so controller.get() is read again after each step
            // instead of being kept in a local.
            AppRun.tapDrawerRow(controller.get(), position);
            controller.recreate();
            AppRun.settle();
            assertScreen(controller.get(), position);
        }
        // After the rebuild on row 8, one more tap checks that the new activity's drawer still
        // navigates.
        AppRun.tapDrawerRow(controller.get(), 1);
        assertScreen(controller.get(), 1);
    }
}
