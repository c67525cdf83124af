/*
 * Drives the home screen of an activity started through AppRun. One test clicks each tile and
 * checks the toolbar title of the screen it opens. The other toggles the toolbar's notices icon
 * and reads the message lines it reveals. noticesIcon finds that icon as the single child of the
 * action menu.
 */
package gov.ca.dmv.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import gov.ca.dmv.AppRun;
import gov.ca.dmv.R;
import gov.ca.dmv.main.MainActivity;

/** Home: the five tiles, and the notices icon with its accordion of current messages. */
@RunWith(RobolectricTestRunner.class)
public class FragmentHomeTest {

    @Test
    public void tilesOpenTheirScreens() throws Exception {
        MainActivity activity = AppRun.launch().get();
        // tiles and titles are parallel arrays: tile i must put titles[i] in the toolbar, so both
        // must keep the same order and length.
        int[] tiles = {R.id.homeOnlineServices, R.id.homePracticeExams, R.id.homeOffices, R.id.homeSocial, R.id.homeVideos};
        String[] titles = {"Online services", "Practice exams", "Office finder", "Social", "Videos"};
        for (int i = 0; i < tiles.length; i++) {
            activity.findViewById(tiles[i]).performClick();
            AppRun.settle();
            assertEquals(titles[i], activity.getToolbar().getTitle().toString());
            // The tiles exist only on Home, so each pass goes back through drawer row 1 before
            // clicking the next tile.
            AppRun.tapDrawerRow(activity, 1);
            assertEquals("Home", activity.getToolbar().getTitle().toString());
        }
    }

    /** Office and outage messages whose window holds now, of the two shown types, one line each; expired, future and other types left out. */
    @Test
    public void noticesIconShowsAndHidesCurrentMessages() throws Exception {
        MainActivity activity = AppRun.launch().get();
        View accordion = activity.findViewById(R.id.outagesAccordion);
        assertFalse(accordion.isShown());
        View icon = noticesIcon(activity);
        // One icon toggles the accordion: this click opens it, and the second click below closes
        // it.
        icon.performClick();
        assertTrue(accordion.isShown());
        // Whole lists are compared, so an extra or missing line fails; the online lines carry a "-
        // " prefix that the office line lacks.
        assertEquals(Arrays.asList("This office closes at 3 PM on Fridays."), AppRun.visibleTexts(activity.findViewById(R.id.officesOutagesContainer)));
        assertEquals(Arrays.asList("- Some online services are unavailable Sundays from 1 to 5 AM.",
                "- Registration renewal may be slow this week."), AppRun.visibleTexts(activity.findViewById(R.id.onlineOutagesContainer)));
        icon.performClick();
        assertFalse(accordion.isShown());
    }

    static View noticesIcon(MainActivity activity) {
        ViewGroup menuView = AppRun.actionMenu(activity);
        // Home must have exactly one action item, which is why the icon can be taken as child 0.
        assertEquals(1, menuView.getChildCount());
        return menuView.getChildAt(0);
    }
}
