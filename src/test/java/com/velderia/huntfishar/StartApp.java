/*
 * Launches Main against the local agency server and prints a text picture of the home screen: the
 * section labels, every list entry, the bottom bar with the selected button starred, and the
 * pending badge when it shows. The printout is the only output; nothing is asserted. Because the
 * class does not extend AppTestBase, it starts and stops the server itself.
 */
package com.velderia.huntfishar;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.velderia.huntfishar.object.LinkItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The start: runs the launcher Main in Robolectric with the agency stand-in, and prints its home screen. */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        // The "data" system property picks another data folder; without it, TestSupport.DATA is
        // served.
        TestSupport.serve(System.getProperty("data", TestSupport.DATA));
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        ListView lv = main.findViewById(R.id.lvMenu);
        TestSupport.waitFor(() -> lv.getAdapter().getCount() > 0);
        // Gives late background work time to finish. The waitFor with an always-true condition
        // then idles the main looper once, so whatever that work posted is applied before the
        // screen is read.
        Thread.sleep(1000);
        TestSupport.waitFor(() -> true);

        StringBuilder out = new StringBuilder("\nHome screen\n  sections:");
        for (int id : new int[] {R.id.btnHunting, R.id.btnFishing, R.id.btnTrophies, R.id.btnNearMe}) {
            // Each section's label is taken as the second child of the frame holding its button.
            ViewGroup frame = (ViewGroup) main.findViewById(id).getParent();
            out.append(" [").append(((TextView) frame.getChildAt(1)).getText()).append("]");
        }
        out.append("\n  list:\n");
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            out.append("    ").append(((LinkItem) lv.getAdapter().getItem(i)).getTitle()).append("\n");
        }
        out.append("  menu bar:");
        for (int id : new int[] {R.id.btnMenuHome, R.id.btnMenuHunt, R.id.btnMenuFish, R.id.btnMenuTrophy, R.id.btnMenuNearMe}) {
            ToggleButton b = main.findViewById(id);
            // A selected toggle prints as "*" before its text, for example "*Home".
            out.append(" ").append(b.isSelected() ? "*" : "").append(b.getText());
        }
        TextView badge = main.findViewById(R.id.pendingGameCheck);
        if (badge.getVisibility() == View.VISIBLE) {
            out.append("  (pending game checks: ").append(badge.getText()).append(")");
        }
        System.out.println(out.append("\n"));
        // Stops the server by hand, since no @After does it for this class.
        TestSupport.serve(null);
    }
}
