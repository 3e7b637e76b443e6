package com.velderia.huntfishar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.velderia.huntfishar.data.DataBaseHelper;
import com.velderia.huntfishar.fishing.Fishing;
import com.velderia.huntfishar.hunting.GameCheckStart;
import com.velderia.huntfishar.hunting.Hunting;
import com.velderia.huntfishar.nearme.NearMeList;
import com.velderia.huntfishar.object.LinkItem;
import com.velderia.huntfishar.trophy.Trophies;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Drives the launcher Main in Robolectric and checks four things: the four section buttons, the
 * options menu and bottom bar, the bar's Home highlight, and the pending game-check entry with its
 * badge. Every test goes through start(), which builds Main and then waits until the menu list
 * shows News first. The database and the agency server are reset around each test by AppTestBase.
 */
@RunWith(RobolectricTestRunner.class)
public class MainTest extends AppTestBase {

    /**
     * Builds and resumes Main, then waits on the list. Reading the adapter before the background
     * feed check has finished would catch the list half-filled.
     */
    private Main start() throws Exception {
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        ListView lv = main.findViewById(R.id.lvMenu);
        // the feed check of onResume ends by putting the News entry back at the top
        TestSupport.waitFor(() -> lv.getAdapter().getCount() > 0
                && "News".equals(((LinkItem) lv.getAdapter().getItem(0)).getTitle()));
        return main;
    }

    /**
     * Turns a started Intent into the Class it targets, so the assertions compare classes rather
     * than name strings. A class name that cannot be loaded fails the test as an AssertionError.
     */
    private static Class<?> classOf(android.content.Intent intent) {
        try {
            return Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void sectionButtonsOpenTheirScreens() throws Exception {
        Main main = start();
        int[] buttons = {R.id.btnHunting, R.id.btnFishing, R.id.btnTrophies, R.id.btnNearMe};
        Class<?>[] screens = {Hunting.class, Fishing.class, Trophies.class, NearMeList.class};
        // Each click is checked at once against the same index in screens, so the two arrays must
        // stay in matching order.
        for (int i = 0; i < buttons.length; i++) {
            main.findViewById(buttons[i]).performClick();
            assertEquals(screens[i], classOf(shadowOf(main).getNextStartedActivity()));
        }
        ListView lv = main.findViewById(R.id.lvMenu);
        // With no pending game checks, the list still holds only the News entry that start()
        // waited for.
        assertEquals(1, lv.getAdapter().getCount());
    }

    @Test
    public void menuAndBarMoveBetweenSectionsAndTheBarLightsHome() throws Exception {
        Main main = start();
        // Main lights the Home toggle and leaves the others off.
        assertTrue(main.findViewById(R.id.btnMenuHome).isSelected());
        assertFalse(main.findViewById(R.id.btnMenuHunt).isSelected());

        // Menu items are reached through the iMenu constants, and bar buttons through plain
        // clicks.
        shadowOf(main).clickMenuItem(iMenu.MENU_ITEM_FISHING);
        assertEquals(Fishing.class, classOf(shadowOf(main).getNextStartedActivity()));
        shadowOf(main).clickMenuItem(iMenu.MENU_ITEM_NEARME);
        assertEquals(NearMeList.class, classOf(shadowOf(main).getNextStartedActivity()));

        main.findViewById(R.id.btnMenuTrophy).performClick();
        assertEquals(Trophies.class, classOf(shadowOf(main).getNextStartedActivity()));
        main.findViewById(R.id.btnMenuHunt).performClick();
        assertEquals(Hunting.class, classOf(shadowOf(main).getNextStartedActivity()));
    }

    @Test
    public void pendingGameChecksShowInTheListAndTheBadge() throws Exception {
        // The row goes in before Main starts, so the pending count that Main reads when it builds
        // its list already includes it.
        DataBaseHelper.getInstance(RuntimeEnvironment.getApplication()).getWritableDatabase()
                .execSQL("insert into gamecheck (type) values ('Deer')");
        Main main = start();

        ListView lv = main.findViewById(R.id.lvMenu);
        // Index 1, because News sits at index 0. One inserted row gives the text "1 game checks
        // pending".
        assertEquals("1 game checks pending", ((LinkItem) lv.getAdapter().getItem(1)).getTitle());
        TextView badge = main.findViewById(R.id.pendingGameCheck);
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertEquals("1", badge.getText().toString());

        // Tapping the pending entry starts the game-check flow at GameCheckStart.
        shadowOf(lv).performItemClick(1);
        assertEquals(GameCheckStart.class, classOf(shadowOf(main).getNextStartedActivity()));
    }
}
