/*
 * Exercises the Near Me list, detail and map activities. A simulated fix makes the list show
 * places in the chosen radius, nearest first. A detail row opens the map with that one place, and
 * the map holds one marker per listed place plus one my-location overlay. Further tests cover no
 * place in range, no fix within the wait, and no provider. listAfterFix builds the list and feeds
 * a fix, names reads rows only while the list is visible, and assertShows polls for an exact
 * order.
 */
package com.velderia.huntfishar.nearme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.maps.MapView;
import com.google.android.maps.MyLocationOverlay;
import com.google.android.maps.Overlay;
import com.velderia.huntfishar.AppTestBase;
import com.velderia.huntfishar.R;
import com.velderia.huntfishar.TestSupport;
import com.velderia.huntfishar.object.MapItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLocationManager;

@RunWith(RobolectricTestRunner.class)
public class NearMeTest extends AppTestBase {

    private ShadowLocationManager locations;

    @Before
    public void setUp() {
        locations = shadowOf((LocationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.LOCATION_SERVICE));
    }

    /** Opens the list with both providers on and gives it a fix, then waits for the list's places. */
    private NearMeList listAfterFix(double lat, double lon) throws Exception {
        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        locations.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        NearMeList list = Robolectric.buildActivity(NearMeList.class).setup().get();
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lon);
        // The fix is simulated after setup, so the list is already listening for a location.
        locations.simulateLocation(fix);
        View noResults = list.findViewById(R.id.nmlLLNoResults);
        // Loading ends either with rows or with the no-results panel, so the wait accepts either
        // one.
        TestSupport.waitFor(() -> names(list).size() > 0 || noResults.getVisibility() == View.VISIBLE);
        return list;
    }

    private static List<String> names(NearMeList list) {
        ListView lv = list.findViewById(R.id.lvNearMeList);
        List<String> names = new ArrayList<>();
        // A missing adapter or a hidden list counts as empty, so names returns an empty list
        // instead of failing.
        for (int i = 0; lv.getAdapter() != null && lv.getVisibility() == View.VISIBLE && i < lv.getAdapter().getCount(); i++) {
            names.add(((MapItem) lv.getAdapter().getItem(i)).getName());
        }
        return names;
    }

    /** Waits until the list shows the given places, in that order. */
    private static void assertShows(NearMeList list, String... expected) throws Exception {
        // waitFor throws AssertionError on timeout; re-asserting with assertEquals turns that into
        // a message showing the expected and actual lists.
        try {
            TestSupport.waitFor(() -> names(list).equals(Arrays.asList(expected)));
        } catch (AssertionError e) {
            assertEquals(Arrays.asList(expected), names(list));
        }
    }

    @Test
    public void listShowsPlacesInRadiusNearestFirstAndWiderRadiusShowsMore() throws Exception {
        NearMeList list = listAfterFix(34.95, -92.37);
        assertShows(list, "Lake Conway", "Bell Slough");
        ListView lv = list.findViewById(R.id.lvNearMeList);
        View row = lv.getAdapter().getView(0, null, lv);
        // The row shows the distance with one decimal and no unit.
        assertEquals("1.9", ((TextView) row.findViewById(R.id.tvNearMeItemDistance)).getText().toString());
        // The map button is enabled here with places listed, and stays disabled when there are
        // none, as the next test checks.
        assertTrue(list.findViewById(R.id.btnMap).isEnabled());

        // Focusing the 20 button, with no click, widens the radius; three more places follow the
        // first two, still nearest first.
        list.findViewById(R.id.nmlBtnMap20).requestFocus();
        assertShows(list, "Lake Conway", "Bell Slough", "Murray Park Ramp", "Riverfront Park Ramp",
                "Fourche Creek Access");
    }

    @Test
    public void noPlaceInRangeShowsNoResultsAndAllListsEveryPlace() throws Exception {
        // A fix far from every place gives no results and leaves the map button disabled.
        NearMeList list = listAfterFix(30.0, -89.0);
        assertEquals(View.VISIBLE, list.findViewById(R.id.nmlLLNoResults).getVisibility());
        assertFalse(list.findViewById(R.id.btnMap).isEnabled());

        // Focusing the All button lists all 13 places and hides the no-results panel.
        list.findViewById(R.id.nmlBtnMapAll).requestFocus();
        TestSupport.waitFor(() -> names(list).size() == 13);
        assertEquals("Lake Chicot Ramp", names(list).get(0));
        assertEquals(View.GONE, list.findViewById(R.id.nmlLLNoResults).getVisibility());
    }

    @Test
    public void detailShowsFieldsWithLinksAndMapItOpensTheMap() throws Exception {
        NearMeList list = listAfterFix(34.95, -92.37);
        assertShows(list, "Lake Conway", "Bell Slough");
        ListView lv = list.findViewById(R.id.lvNearMeList);
        // Position 1 is the second row, Bell Slough, so its detail opens.
        lv.performItemClick(null, 1, 1);
        Intent intent = shadowOf(list).getNextStartedActivity();
        assertEquals(NearMeDetail.class.getName(), intent.getComponent().getClassName());

        // The detail is built from the captured intent, so it gets exactly the extras the list
        // sent.
        NearMeDetail detail = Robolectric.buildActivity(NearMeDetail.class, intent).setup().get();
        ListView fields = detail.findViewById(R.id.lvNearMeList);
        // Fields load asynchronously, so the test waits for the adapter before reading rows.
        TestSupport.waitFor(() -> fields.getAdapter() != null);
        List<String> captions = new ArrayList<>();
        List<CharSequence> values = new ArrayList<>();
        for (int i = 0; i < fields.getAdapter().getCount(); i++) {
            View row = fields.getAdapter().getView(i, null, fields);
            captions.add(((TextView) row.findViewById(R.id.tvCaption)).getText().toString());
            values.add(((TextView) row.findViewById(R.id.tvDescription)).getText());
        }
        assertEquals(Arrays.asList("name", "type", "address", "city", "phone", "website", "distance"), captions);
        assertEquals("Bell Slough", values.get(0).toString());
        // The phone and website values must each carry exactly one URLSpan, checked by link.
        assertEquals("tel:5015550104", link(values.get(4)));
        assertEquals("https://example.org/places/bell-slough", link(values.get(5)));
        assertEquals("2.1 miles (map it)", values.get(6).toString());
        // The distance row's span points at "#"; clicking the row, not the link, opens the map.
        assertEquals("#", link(values.get(6)));

        // Clicking row 6, the distance, starts the map with only this place, whose ID is "104".
        fields.performItemClick(null, 6, 6);
        intent = shadowOf(detail).getNextStartedActivity();
        assertEquals(NearMeMap.class.getName(), intent.getComponent().getClassName());
        List<MapItem> shown = intent.getParcelableArrayListExtra("com.velderia.huntfishar.mapItems");
        assertEquals(1, shown.size());
        assertEquals("104", shown.get(0).getID());
    }

    private static String link(CharSequence text) {
        // Exactly one URLSpan must cover the text; its URL is returned.
        URLSpan[] spans = ((Spanned) text).getSpans(0, text.length(), URLSpan.class);
        assertEquals(1, spans.length);
        return spans[0].getURL();
    }

    @Test
    public void mapHoldsOneMarkerPerListedPlace() throws Exception {
        NearMeList list = listAfterFix(34.95, -92.37);
        assertShows(list, "Lake Conway", "Bell Slough");
        list.findViewById(R.id.btnMap).performClick();
        Intent intent = shadowOf(list).getNextStartedActivity();
        assertEquals(NearMeMap.class.getName(), intent.getComponent().getClassName());

        NearMeMap map = Robolectric.buildActivity(NearMeMap.class, intent).setup().get();
        MapView mapView = map.findViewById(R.id.mvNearMeMap);
        List<String> markers = new ArrayList<>();
        int myLocation = 0;
        // Place markers come from ItemizedOverlay items in list order; MyLocationOverlay instances
        // are counted apart.
        for (Overlay overlay : mapView.getOverlays()) {
            if (overlay instanceof ItemizedOverlay) {
                ItemizedOverlay places = (ItemizedOverlay) overlay;
                for (int i = 0; i < places.size(); i++) {
                    markers.add(places.getItem(i).getTitle());
                }
            } else if (overlay instanceof MyLocationOverlay) {
                myLocation++;
            }
        }
        assertEquals(Arrays.asList("Lake Conway", "Bell Slough"), markers);
        // A single my-location overlay means the activity adds it only once.
        assertEquals(1, myLocation);

        // back on the map after leaving it, the user's location shows again
        ActivityController<NearMeMap> again = Robolectric.buildActivity(NearMeMap.class, intent).setup();
        MapView view = again.get().findViewById(R.id.mvNearMeMap);
        // After pause, stop, restart and resume, the map view must still hold a my-location
        // overlay.
        again.pause().stop().restart().resume();
        assertTrue(view.getOverlays().stream().anyMatch(o -> o instanceof MyLocationOverlay));
    }

    /** The background thread that waits for a location fix, if one is waiting. */
    private static Thread locationWait() {
        // Scans every live thread's stack for ProgressTaskGetLocation.doInBackground; returns null
        // while no such frame is running.
        for (Map.Entry<Thread, StackTraceElement[]> t : Thread.getAllStackTraces().entrySet()) {
            for (StackTraceElement frame : t.getValue()) {
                if (frame.getClassName().endsWith("ProgressTaskGetLocation") && frame.getMethodName().equals("doInBackground")) {
                    return t.getKey();
                }
            }
        }
        return null;
    }

    @Test
    public void noFixWithinTheWaitListsPlacesAroundTheDefaultSpot() throws Exception {
        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        NearMeList list = Robolectric.buildActivity(NearMeList.class).setup().get();
        // the 30 s wait for a fix ends without one
        TestSupport.waitFor(() -> locationWait() != null);
        // Interrupting the waiting thread ends the wait at once, without the full 30 s.
        locationWait().interrupt();
        // Without a fix, the list shows three places around its default position, nearest first.
        assertShows(list, "Riverfront Park Ramp", "Fourche Creek Access", "Murray Park Ramp");
    }

    @Test
    public void withoutProviderYesListsEveryPlaceAndNoWaitsForAll() throws Exception {
        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        locations.setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        NearMeList list = Robolectric.buildActivity(NearMeList.class).setup().get();
        AlertDialog question = ShadowAlertDialog.getLatestAlertDialog();
        // With no provider the list asks whether to display all results, and the radius buttons
        // stay disabled meanwhile.
        assertTrue(shadowOf(question).getMessage().toString().endsWith("Display all results?"));
        assertFalse(list.findViewById(R.id.nmlBtnMap10).isEnabled());
        // Answering yes lists all 13 places, with Riverfront Park Ramp first.
        question.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestSupport.waitFor(() -> names(list).size() == 13);
        assertEquals("Riverfront Park Ramp", names(list).get(0));

        NearMeList other = Robolectric.buildActivity(NearMeList.class).setup().get();
        // A second list answered no hides its list view; pressing All afterwards still loads all
        // 13 places.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        TestSupport.waitFor(() -> other.findViewById(R.id.lvNearMeList).getVisibility() == View.GONE);
        other.findViewById(R.id.nmlBtnMapAll).performClick();
        TestSupport.waitFor(() -> names(other).size() == 13);
    }
}
