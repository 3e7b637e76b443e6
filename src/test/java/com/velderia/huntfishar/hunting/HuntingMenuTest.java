/*
 * Drives the hunting menu activity under Robolectric and checks its five-row list: which activity
 * each row starts, the extras passed to web pages, and how the first row reports an unconfirmed
 * game check read from the database. Each test builds a fresh activity through setup(). The second
 * test writes its database row before building, so the menu finds the row when it loads.
 */
package com.velderia.huntfishar.hunting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.velderia.huntfishar.AppTestBase;
import com.velderia.huntfishar.R;
import com.velderia.huntfishar.WebPageDisplay;
import com.velderia.huntfishar.data.DataBaseHelper;
import com.velderia.huntfishar.object.LinkItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HuntingMenuTest extends AppTestBase {

    @Test
    public void eachEntryOpensItsScreen() {
        Hunting hunting = Robolectric.buildActivity(Hunting.class).setup().get();
        ListView lv = hunting.findViewById(R.id.lvHuntMenu);
        // Rows are game check, three web pages, then sunrise/sunset; the loop below depends on
        // rows 1 to 3 matching the order of pages[].
        assertEquals(5, lv.getAdapter().getCount());
        // With the gamecheck table empty, the first row has no right-hand title, unlike the
        // pending case in the second test.
        assertNull(((LinkItem) lv.getAdapter().getItem(0)).getTitleRight());
        assertTrue(hunting.findViewById(R.id.btnMenuHunt).isSelected());

        // getNextStartedActivity consumes the recorded intent, so each click is checked before the
        // next one.
        shadowOf(lv).performItemClick(0);
        assertEquals(GameCheckStart.class.getName(), shadowOf(hunting).getNextStartedActivity().getComponent().getClassName());

        int[] pages = {R.string.DatesBagLimits, R.string.HuntingRegulations, R.string.GetLicense};
        String prefix = hunting.getString(R.string.PackagePrefix);
        for (int i = 0; i < pages.length; i++) {
            shadowOf(lv).performItemClick(i + 1);
            Intent page = shadowOf(hunting).getNextStartedActivity();
            assertEquals(WebPageDisplay.class.getName(), page.getComponent().getClassName());
            // Row i+1 must pass the value of pages[i] under the package-prefixed "Uri" key.
            assertEquals(hunting.getString(pages[i]), page.getStringExtra(prefix + "Uri"));
            assertEquals("Hunting", page.getStringExtra(prefix + "Section"));
        }

        shadowOf(lv).performItemClick(4);
        assertEquals(SunriseSunset.class.getName(), shadowOf(hunting).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void unconfirmedGameCheckShowsPendingInBlue() {
        // An empty confirmation_number leaves the check unconfirmed; the row goes in before the
        // activity is built so the menu sees it when it loads.
        DataBaseHelper.getInstance(RuntimeEnvironment.getApplication()).getWritableDatabase()
                .execSQL("insert into gamecheck (type, confirmation_number) values (?, ?)", new Object[] {"Turkey", ""});
        Hunting hunting = Robolectric.buildActivity(Hunting.class).setup().get();
        ListView lv = hunting.findViewById(R.id.lvHuntMenu);

        // Inflating row 0 directly gives its right-hand view; one unconfirmed check shows as "1
        // pending" in the blue color resource.
        TextView right = lv.getAdapter().getView(0, null, lv).findViewById(R.id.tvContactRight);
        assertEquals("1 pending", right.getText().toString());
        assertEquals(hunting.getResources().getColor(R.color.blue), right.getCurrentTextColor());
    }
}
