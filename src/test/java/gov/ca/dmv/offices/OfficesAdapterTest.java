/*
 * Exercises OfficesAdapter directly on offices and messages built from JSON, with no screen
 * running. One test checks which messages each office keeps. The other checks how sortItems falls
 * back to the name sort with a toast when distances or offices are missing. The order is read
 * through getFilteredItems after each call.
 */
package gov.ca.dmv.offices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.location.Location;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import gov.ca.dmv.R;

/** The rules under the offices list: message joining and the distance sort's fallbacks. */
@RunWith(RobolectricTestRunner.class)
public class OfficesAdapterTest {

    private static OfficeItem office(int number, String name, String latitude) throws Exception {
        // Every office has the longitude -121.5, so its distance from a point on that meridian
        // depends only on its latitude. Hours are seven comma-separated entries; phone and address
        // are empty.
        return new OfficeItem(new JSONObject().put("number", number).put("name", name).put("officeHours", "n,n,n,n,n,n,n")
                .put("phone", "").put("address", "").put("latitude", latitude).put("longitude", "-121.5"));
    }

    private static OfficeItemMessage message(int office, String active, String expire) throws Exception {
        // closingDate and expireDate share one value, and the English text is "m" plus the office
        // number, so the assertions can tell which message landed on which office.
        return new OfficeItemMessage(new JSONObject().put("id", 1).put("officeNumber", office).put("type", "alert")
                .put("activeDate", active).put("closingDate", expire).put("expireDate", expire)
                .put("english", "m" + office).put("spanish", "m"));
    }

    private static List<String> names(OfficesAdapter adapter) {
        List<String> names = new ArrayList<>();
        for (OfficeItem o : adapter.getFilteredItems()) names.add(o.getName());
        return names;
    }

    @Test
    public void messagesJoinTheirOfficeOrAllWhileActive() throws Exception {
        OfficeItem one = office(1, "One", "38"), two = office(2, "Two", "39");
        OfficesAdapter adapter = new OfficesAdapter(RuntimeEnvironment.getApplication(), null, Arrays.asList(one, two));
        // Office 0 stands for all offices, so its message reaches both. The first office-1 message
        // has already expired, the second is not yet active and office 7 matches no office, so
        // none of those three is kept.
        adapter.updateMessages(Arrays.asList(
                message(0, "01/01/2020 12:00:00 AM", "12/31/2099 11:59:59 PM"),
                message(2, "01/01/2020 12:00:00 AM", "12/31/2099 11:59:59 PM"),
                message(1, "01/01/2020 12:00:00 AM", "01/02/2020 12:00:00 AM"),
                message(1, "01/01/2098 12:00:00 AM", "12/31/2099 11:59:59 PM"),
                message(7, "01/01/2020 12:00:00 AM", "12/31/2099 11:59:59 PM")));
        assertEquals(1, one.getMessages().size());
        // One keeps only the all-offices message. Two gets that one and its own, in the order
        // given, so m2 sits at index 1.
        assertEquals("m0", one.getMessages().get(0).getEnglish());
        assertEquals(2, two.getMessages().size());
        assertEquals("m2", two.getMessages().get(1).getEnglish());
    }

    @Test
    public void distanceSortNeedsDistancesAndOffices() throws Exception {
        OfficesAdapter adapter = new OfficesAdapter(RuntimeEnvironment.getApplication(), null,
                Arrays.asList(office(1, "b far", "36"), office(2, "a near", "38.5"), office(3, "C mid", "38")));
        // Before any distance is known, asking for the distance sort returns SORT_ALPHA and toasts
        // sortfail_distance.
        assertEquals(OfficesAdapter.SORT_ALPHA, adapter.sortItems(OfficesAdapter.SORT_DISTANCE, false));
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.sortfail_distance), ShadowToast.getTextOfLatestToast());
        // "C mid" comes before "a near", so names are compared with case and upper-case letters
        // sort first.
        assertEquals(Arrays.asList("C mid", "a near", "b far"), names(adapter));

        Location here = new Location("gps");
        here.setLatitude(38.6);
        here.setLongitude(-121.5);
        // The fix lies on the offices' meridian, and a degree of latitude is about 69 miles.
        // Office 1, 2.6 degrees away, is therefore about 180 miles, shown whole. Office 2, 0.1
        // degree away, is about 6.9, shown with one decimal.
        adapter.updateDistance(here);
        assertEquals("180", adapter.getItemFromOfficeNumber(1).getDistance());
        assertEquals("6.9", adapter.getItemFromOfficeNumber(2).getDistance());
        assertEquals(OfficesAdapter.SORT_DISTANCE, adapter.sortItems(OfficesAdapter.SORT_DISTANCE, false));
        assertEquals(Arrays.asList("a near", "C mid", "b far"), names(adapter));
        // The second argument reverses the distance order.
        adapter.sortItems(OfficesAdapter.SORT_DISTANCE, true);
        assertEquals(Arrays.asList("b far", "C mid", "a near"), names(adapter));

        // filterItems returns how many offices are left. With none, the distance sort falls back
        // again, now with the sortfail_gps toast, even though distances are known.
        assertEquals(0, adapter.filterItems("zzz"));
        assertEquals(OfficesAdapter.SORT_ALPHA, adapter.sortItems(OfficesAdapter.SORT_DISTANCE, false));
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.sortfail_gps), ShadowToast.getTextOfLatestToast());
        assertTrue(adapter.getFilteredItems().isEmpty());
    }
}
