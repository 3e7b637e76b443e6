package com.velderia.huntfishar.fishing;

import static com.velderia.huntfishar.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.velderia.huntfishar.AppTestBase;
import com.velderia.huntfishar.R;
import com.velderia.huntfishar.TestSupport;
import com.velderia.huntfishar.WebPageDisplay;
import com.velderia.huntfishar.object.FishItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Checks the Fishing menu and the screens behind it: the regional fishing report and its detail,
 * the error shown without a connection, the built-in fish list with its pictures, and the records
 * list with record details. Screens that load over the network are waited on through loaded() or
 * TestSupport.waitFor. open() follows a row tap into the screen it starts by rebuilding that
 * screen from the captured Intent, because Robolectric records started activities but does not run
 * them.
 */
@RunWith(RobolectricTestRunner.class)
public class FishingTest extends AppTestBase {

    /**
     * Package prefix of the Intent extra keys read in these tests.
     */
    private static final String PREFIX = "com.velderia.huntfishar.";

    /**
     * Waits until the background load has set an adapter. Before that, getAdapter returns null.
     */
    private static <T extends Activity> ListView loaded(T activity, int id) throws Exception {
        ListView lv = activity.findViewById(id);
        TestSupport.waitFor(() -> lv.getAdapter() != null);
        return lv;
    }

    /** Taps the item and starts the screen it opens, as the app joins them. */
    private static <T extends Activity> T open(ListView lv, int position, Class<T> screen) {
        shadowOf(lv).performItemClick(position);
        Intent intent = shadowOf((Activity) lv.getContext()).getNextStartedActivity();
        // Checking the target before building it means a wrong screen fails here rather than
        // inside setup().
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    @Test
    public void menuOpensTheFourEntries() {
        Fishing fishing = Robolectric.buildActivity(Fishing.class).setup().get();
        ListView lv = fishing.findViewById(R.id.lvFishMenu);
        // Four entries, each matched by index to the screens array below.
        assertEquals(4, lv.getAdapter().getCount());
        Class<?>[] screens = {FishingReport.class, Fish.class, FishingRecords.class, WebPageDisplay.class};
        for (int i = 0; i < screens.length; i++) {
            shadowOf(lv).performItemClick(i);
            Intent intent = shadowOf(fishing).getNextStartedActivity();
            assertEquals(screens[i].getName(), intent.getComponent().getClassName());
            // Only the fourth entry goes to the web page screen. Its extras carry the page URL on
            // the agency server's local port and the section name.
            if (i == 3) {
                assertEquals("http://127.0.0.1:18080/pages/license.html", intent.getStringExtra(PREFIX + "Uri"));
                assertEquals("Fishing", intent.getStringExtra(PREFIX + "Section"));
            }
        }
        // The Fish toggle in the bottom bar is lit on this section.
        assertTrue(fishing.findViewById(R.id.btnMenuFish).isSelected());
    }

    @Test
    public void reportListsLakesUnderRegionsAndOpensTheDetail() throws Exception {
        ListView lv = loaded(Robolectric.buildActivity(FishingReport.class).setup().get(), R.id.lvFishingReport);
        String[] sections = new String[lv.getAdapter().getCount()];
        View previous = null;
        // A row shows a section header only when it is the first lake of its region; such rows are
        // recorded as "region:lake". For example, row 0 becomes "Central:Lake Maumelle" and row 1
        // only "Lake Conway".
        for (int i = 0; i < sections.length; i++) {
            // the adapter reuses a row, as the list does
            View row = lv.getAdapter().getView(i, i == 2 ? previous : null, lv);
            previous = row;
            TextView section = row.findViewById(R.id.tvSection);
            sections[i] = section.getVisibility() == View.VISIBLE ? section.getText() + ":" + text(row, R.id.tvDesc) : text(row, R.id.tvDesc);
        }
        assertEquals("[Central:Lake Maumelle, Lake Conway, North:Greers Ferry Lake, Beaver Lake, South:Lake Chicot, Millwood Lake]", java.util.Arrays.toString(sections));

        // Position 1 is the second Central lake; its detail repeats the lake name in the header
        // and in the body.
        FishingReportDetail detail = open(lv, 1, FishingReportDetail.class);
        assertEquals("Lake Conway", text(detail, R.id.headerName));
        assertEquals("05/11/2026", text(detail, R.id.tvDate));
        assertEquals("Lake Conway", text(detail, R.id.tvLake));
        assertEquals("Stained water. Bream excellent on crickets near the bank; catfish good on chicken liver at night.",
                text(detail, R.id.tvDescription));
    }

    @Test
    public void reportWithoutConnectionShowsTheError() throws Exception {
        // With the server stopped, the report's load fails and the screen shows an alert instead
        // of the list.
        TestSupport.serve(null);
        FishingReport report = Robolectric.buildActivity(FishingReport.class).setup().get();
        TestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("No Internet connection.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // The list stays GONE after the failure.
        assertEquals(View.GONE, report.findViewById(R.id.lvFishingReport).getVisibility());
    }

    @Test
    public void fishListShowsThumbnailsAndTheDetailItsPicture() throws Exception {
        Fish fish = Robolectric.buildActivity(Fish.class).setup().get();
        ListView lv = fish.findViewById(R.id.lvFish);
        // The fish list is built in, with no network wait: 32 entries.
        assertEquals(32, lv.getAdapter().getCount());
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            // Thumbnails are stored as file names. Once ".jpg" is dropped, getIdentifier must find
            // a drawable of that name; it returns 0 when none exists, and the name is used as the
            // failure message.
            String thumbnail = ((FishItem) lv.getAdapter().getItem(i)).getThumbnail().replace(".jpg", "");
            assertNotEquals(thumbnail, 0, fish.getResources().getIdentifier(thumbnail, "drawable", fish.getPackageName()));
        }
        View row = lv.getAdapter().getView(30, null, lv);
        assertEquals("Walleye", text(row, R.id.tvFish));
        // Row 30 uses the small walleye drawable, and the detail below uses the big one.
        assertEquals(R.drawable.walleye_sm, shadowOf(((ImageView) row.findViewById(R.id.imgFishItemImage)).getDrawable()).getCreatedFromResId());

        FishDescription detail = open(lv, 30, FishDescription.class);
        assertEquals("Walleye", text(detail, R.id.headerName));
        assertEquals("Walleye", text(detail, R.id.tvFishDescriptionName));
        assertTrue(text(detail, R.id.tvFishDescriptionIdentificationValue).startsWith("Large, glassy eye"));
        assertEquals(R.drawable.walleye_big, shadowOf(((ImageView) detail.findViewById(R.id.ivFishDescriptionImage)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void recordsListAndDetailWithPhotoWhenThereIsOne() throws Exception {
        ListView lv = loaded(Robolectric.buildActivity(FishingRecords.class).setup().get(), R.id.lvFishingRecords);
        // The served records file yields five rows.
        assertEquals(5, lv.getAdapter().getCount());
        View row = lv.getAdapter().getView(0, null, lv);
        assertEquals("Largemouth Bass|Dale Whitfield|15 lbs 2 oz",
                text(row, R.id.tvDesc) + "|" + text(row, R.id.tvName) + "|" + text(row, R.id.tvWeight));

        // record 2 has no picture; its task runs before record 1's (one after the other)
        FishingRecordDetail without = open(lv, 1, FishingRecordDetail.class);
        FishingRecordDetail with = open(lv, 0, FishingRecordDetail.class);
        ImageView photo = with.findViewById(R.id.imgPhoto);
        // The photo is fetched in the background and shown only once it has loaded.
        TestSupport.waitFor(() -> photo.getVisibility() == View.VISIBLE);
        assertNotNull(photo.getDrawable());
        // A record without a picture keeps its ImageView GONE.
        assertEquals(View.GONE, without.findViewById(R.id.imgPhoto).getVisibility());

        assertEquals("Largemouth Bass", text(with, R.id.tvSpecies));
        assertEquals("15 lbs 2 oz", text(with, R.id.tvWeight));
        assertEquals("Dale Whitfield", text(with, R.id.tvAngler));
        assertEquals("03/14/2024", text(with, R.id.tvDate));
        assertEquals("Mallard Lake", text(with, R.id.tvLocation));
        assertEquals("Walleye", text(without, R.id.tvSpecies));
    }
}
