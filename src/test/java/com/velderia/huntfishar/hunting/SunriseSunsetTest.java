package com.velderia.huntfishar.hunting;

import static com.velderia.huntfishar.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioButton;

import com.velderia.huntfishar.AppTestBase;
import com.velderia.huntfishar.R;
import com.velderia.huntfishar.TestSupport;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SunriseSunsetTest extends AppTestBase {

    /**
     * The same doubles go into the lat and lon of served's query, so the expected times follow
     * these values.
     */
    private static final double LAT = 34.7465, LON = -92.2896;

    private ShadowLocationManager locations;

    @Before
    public void setUp() {
        // A fresh shadow for each test, so providers can be toggled and fixes simulated.
        locations = shadowOf((LocationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.LOCATION_SERVICE));
    }

    private void giveFix() {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(LAT);
        fix.setLongitude(LON);
        fix.setTime(System.currentTimeMillis());
        // The fix goes to listeners already registered, so this is called after the activity is
        // built.
        locations.simulateLocation(fix);
    }

    /** What the stand-in answers for the query, as "sunrise sunset". */
    private static String served(String query) throws Exception {
        try (InputStream in = new URL("http://127.0.0.1:18080/sunrise?src=app&" + query).openStream()) {
            // Each time sits under data.<event>.attr.str; a missing key throws JSONException and
            // fails the test.
            JSONObject data = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getJSONObject("data");
            return data.getJSONObject("sunrise").getJSONObject("attr").getString("str") + " "
                    + data.getJSONObject("sunset").getJSONObject("attr").getString("str");
        }
    }

    private static String shown(SunriseSunset screen) {
        // The two views are joined by one space, so a screen without times reads as " ", as the
        // second test expects.
        return text(screen, R.id.tvSunrise) + " " + text(screen, R.id.tvSunset);
    }

    /** Opens the Change Location dialog, which shows the present choice, and closes it with the given one (null city: current location). */
    private static void changeLocation(SunriseSunset screen, boolean onCity, String city, int year, int month, int day) {
        screen.findViewById(R.id.btnChangeLocation).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof ChangeLocation);
        RadioButton current = dialog.findViewById(R.id.rbLocOption1);
        RadioButton other = dialog.findViewById(R.id.rbLocOption2);
        // Option 1 means current location and option 2 a city; onCity says which one the dialog
        // must show checked on opening.
        assertEquals(!onCity, current.isChecked());
        assertEquals(onCity, other.isChecked());
        (city == null ? current : other).performClick();
        // After the click exactly one option is checked, so the two behave as a radio group.
        assertTrue(current.isChecked() != other.isChecked());
        if (city != null) {
            ((EditText) dialog.findViewById(R.id.etChangeLocationCity)).setText(city);
        }
        ((DatePicker) dialog.findViewById(R.id.dpPickDate)).updateDate(year, month, day);
        // Close applies the choice and must also dismiss the dialog.
        dialog.findViewById(R.id.btnClose).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void timesForTheFixThenForACityAndDateThenBackToTheFix() throws Exception {
        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        SunriseSunset screen = Robolectric.buildActivity(SunriseSunset.class).setup().get();
        giveFix();
        // Times arrive asynchronously after the fix, so the test waits until the sunrise view is
        // filled.
        TestSupport.waitFor(() -> !text(screen, R.id.tvSunrise).isEmpty());

        // With no date chosen, the screen shows today in MM/dd/yyyy, and the same string goes into
        // served's query.
        String today = new SimpleDateFormat("MM/dd/yyyy").format(new Date());
        assertEquals(today, text(screen, R.id.tvDate));
        assertEquals("Current Location", text(screen, R.id.tvLocation));
        String atFix = shown(screen);
        assertEquals(served("lat=" + LAT + "&lon=" + LON + "&date=" + today), atFix);

        changeLocation(screen, false, "Hot Springs", 2024, 11, 21);
        TestSupport.waitFor(() -> "Hot Springs".equals(text(screen, R.id.tvLocation)));
        assertEquals("12/21/2024", text(screen, R.id.tvDate));
        // The space in the city name is sent as "+" in the expected query.
        assertEquals(served("city=Hot+Springs&date=12/21/2024"), shown(screen));
        // Fails if the screen still shows the earlier fix's times.
        assertNotEquals(atFix, shown(screen));

        // The dialog must open with the city option checked, because the last choice was a city.
        changeLocation(screen, true, null, 2024, 5, 21);
        // A fresh fix is supplied so the screen has a location again after switching back.
        giveFix();
        TestSupport.waitFor(() -> "Current Location".equals(text(screen, R.id.tvLocation)));
        assertEquals("06/21/2024", text(screen, R.id.tvDate));
        assertEquals(served("lat=" + LAT + "&lon=" + LON + "&date=06/21/2024"), shown(screen));
    }

    @Test
    public void noProviderAndUnknownCityTellTheUser() throws Exception {
        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        locations.setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        SunriseSunset screen = Robolectric.buildActivity(SunriseSunset.class).setup().get();
        // With both providers off, the screen reports this at once and leaves both times empty.
        assertEquals("Location not available", text(screen, R.id.tvLocation));
        assertEquals(" ", shown(screen));

        changeLocation(screen, false, "Atlantis", 2024, 11, 21);
        // The toast for an unknown city comes asynchronously; the location text and empty times
        // stay as they were.
        TestSupport.waitFor(() -> ShadowToast.shownToastCount() > 0);
        assertEquals("Location not found", ShadowToast.getTextOfLatestToast());
        assertEquals("Location not available", text(screen, R.id.tvLocation));
        assertEquals(" ", shown(screen));
    }
}
