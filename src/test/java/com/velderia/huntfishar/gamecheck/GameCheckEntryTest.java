package com.velderia.huntfishar.gamecheck;

import static com.velderia.huntfishar.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.velderia.huntfishar.AppTestBase;
import com.velderia.huntfishar.R;
import com.velderia.huntfishar.TestSupport;
import com.velderia.huntfishar.data.DataBaseHelper;
import com.velderia.huntfishar.hunting.*;
import com.velderia.huntfishar.object.Gamecheck;
import com.velderia.huntfishar.object.Hunter;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Walks the game-check entry screens, from start through hunter profile, CID, harvest date, game
 * type, sex and points, method, county and zone, to review. It also checks each step's refusal
 * message, county loading from the agency server, and long-press deletion. One Gamecheck travels
 * between screens as a serializable Intent extra. next() follows a button to the screen it starts,
 * and open() jumps straight to a step with a prepared Gamecheck. County and zone choices come from
 * the database or the server, so those screens are waited on.
 */
@RunWith(RobolectricTestRunner.class)
public class GameCheckEntryTest extends AppTestBase {

    /**
     * Prefix of the "gamecheck" extra key that the screens read.
     */
    private static final String PREFIX = "com.velderia.huntfishar.";

    /** Clicks the view and returns the screen it starts, checking which one it is. */
    private static Activity next(Activity from, int viewId, Class<? extends Activity> expected) {
        from.findViewById(viewId).performClick();
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    /**
     * Starts a step directly with the given check, skipping the earlier screens.
     */
    private static <T extends Activity> T open(Class<T> screen, Gamecheck gc) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
        intent.putExtra(PREFIX + "gamecheck", gc);
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Continue must show the message and open nothing. */
    private static void refused(Activity screen, String message) {
        screen.findViewById(R.id.btnContinue).performClick();
        assertEquals(message, message());
        // Dismissing the alert lets the next refusal raise its own dialog on the same screen.
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    /**
     * Returns null both when no alert exists and when the latest one has no message, so waitFor
     * can poll it safely.
     */
    private static String message() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog == null || shadowOf(dialog).getMessage() == null ? null : shadowOf(dialog).getMessage().toString();
    }

    /**
     * The labels of a radio group in display order, for comparing with a List.of(...).
     */
    private static List<String> choices(Activity a, int groupId) {
        RadioGroup group = a.findViewById(groupId);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < group.getChildCount(); i++) {
            names.add(((RadioButton) group.getChildAt(i)).getText().toString());
        }
        return names;
    }

    /**
     * Finds a radio button by label. An absent label fails with "not offered" rather than with a
     * null.
     */
    private static RadioButton choice(Activity a, int groupId, String name) {
        RadioGroup group = a.findViewById(groupId);
        for (int i = 0; i < group.getChildCount(); i++) {
            if (((RadioButton) group.getChildAt(i)).getText().toString().equals(name)) {
                return (RadioButton) group.getChildAt(i);
            }
        }
        throw new AssertionError(name + " not offered");
    }

    /**
     * Writes the check to the database and returns the same object, so steps that read it from
     * storage find it.
     */
    private static Gamecheck saved(Gamecheck gc) {
        DataBaseHelper.getInstance(RuntimeEnvironment.getApplication()).saveOrUpdate(gc);
        return gc;
    }

    @Test
    public void deerCheckWalksFromStartToReview() throws Exception {
        Activity a = Robolectric.buildActivity(GameCheckStart.class).setup().get();
        a = next(a, R.id.btnNewGameCheck, GameCheckSelectHunter.class);
        a = next(a, R.id.btnNewHunter, GameCheckHunterProfile.class);
        ((TextView) a.findViewById(R.id.edFName)).setText("Ann");
        ((TextView) a.findViewById(R.id.edLName)).setText("O'Hara");
        ((TextView) a.findViewById(R.id.edPhone)).setText("5015550123");
        // Ten typed digits show in the form "(501) 555-0123".
        assertEquals("(501) 555-0123", text(a, R.id.edPhone));
        ((TextView) a.findViewById(R.id.edEmail)).setText("ann.lee@mail.example.info");
        ((DatePicker) a.findViewById(R.id.edDOB)).updateDate(1980, Calendar.MAY, 2);
        a = next(a, R.id.btnContinue, GameCheckCID.class);
        ((TextView) a.findViewById(R.id.edCID)).setText("123456789");
        a = next(a, R.id.btnContinue, GameCheckHarvestDate.class);
        Calendar day = Calendar.getInstance();
        // Three days back keeps the harvest date in the past, which the harvest-date step
        // requires.
        day.add(Calendar.DAY_OF_MONTH, -3);
        ((DatePicker) a.findViewById(R.id.edHarvestDate)).updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        a = next(a, R.id.btnContinue, GameCheckGameType.class);
        a = next(a, R.id.rdDeer, GameCheckDeer.class);
        // Choosing antlered starts no screen; it only reveals the points row.
        a.findViewById(R.id.rdAntlered).performClick();
        assertNull(shadowOf(a).getNextStartedActivity());
        assertEquals(View.VISIBLE, a.findViewById(R.id.llPoints).getVisibility());
        ((Spinner) a.findViewById(R.id.spPoints)).setSelection(8);
        a = next(a, R.id.btnContinue, GameCheckMethod.class);
        Activity county = next(a, R.id.rdModernGun, GameCheckCounty.class);
        // no county stored yet: the list comes from the stand-in
        TestSupport.waitFor(() -> ((RadioGroup) county.findViewById(R.id.rgCounty)).getChildCount() > 0);
        assertEquals(List.of("Pulaski", "Faulkner", "Garland", "Saline"), choices(county, R.id.rgCounty));
        // Tapping a county starts the zone screen at once, without Continue, so that screen is
        // built by hand from the captured Intent.
        choice(county, R.id.rgCounty, "Faulkner").performClick();
        Intent intent = shadowOf(county).getNextStartedActivity();
        a = Robolectric.buildActivity(GameCheckZone.class, intent).setup().get();
        // Faulkner offers two zones for deer; the turkey test below gets a different pair for the
        // same county.
        assertEquals(List.of("Deer Zone 6", "Zone 4A (Deer and Turkey)"), choices(a, R.id.rgZone));
        choice(a, R.id.rgZone, "Deer Zone 6").performClick();
        intent = shadowOf(a).getNextStartedActivity();
        a = Robolectric.buildActivity(GameCheckReview.class, intent).setup().get();

        assertEquals("Ann O'Hara", text(a, R.id.tvName));
        assertEquals("05/02/1980", text(a, R.id.tvDob));
        assertEquals("123456789", text(a, R.id.tvCid));
        // The expected date is written as month/day/year from the same Calendar that was set in
        // the picker.
        assertEquals(String.format("%1$tm/%1$td/%1$tY", day), text(a, R.id.tvHarvestDate));
        assertEquals("Deer", text(a, R.id.tvType));
        assertEquals("Antlered, 8 Points", text(a, R.id.tvDescr));
        assertEquals("Modern Gun", text(a, R.id.tvMethod));
        assertEquals("Faulkner", text(a, R.id.tvCounty));
        assertEquals("Deer Zone 6", text(a, R.id.tvZone));
        // An unsent check reads INCOMPLETE in red, with Submit and the review text shown.
        assertEquals("INCOMPLETE", text(a, R.id.tvStatus));
        assertEquals(Color.RED, ((TextView) a.findViewById(R.id.tvStatus)).getCurrentTextColor());
        assertEquals(View.VISIBLE, a.findViewById(R.id.btnSubmit).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.tvReviewVerbiage).getVisibility());
        // The badge counts this check as pending.
        assertEquals("1", text(a, R.id.pendingGameCheck));

        // the pending list counts it
        Activity start = Robolectric.buildActivity(GameCheckStart.class).setup().get();
        // A new start screen lists the check as one not yet submitted.
        assertEquals("You have 1 game checks that have not been submitted. Tap one to finish it.", text(start, R.id.gamecheckVerbiage));
    }

    @Test
    public void eachStepRefusesEmptyOrWrongInput() throws Exception {
        // One check is shared by all the steps below. The fields set on it here are what the later
        // screens see.
        Gamecheck gc = new Gamecheck();
        Activity a = open(GameCheckHunterProfile.class, gc);
        refused(a, "Please enter First Name");
        ((TextView) a.findViewById(R.id.edFName)).setText("Ann");
        refused(a, "Please enter Last Name");
        ((TextView) a.findViewById(R.id.edLName)).setText("Lee");
        ((TextView) a.findViewById(R.id.edEmail)).setText("ann@example");
        refused(a, "Please enter a valid email address");
        ((TextView) a.findViewById(R.id.edEmail)).setText("");
        Calendar today = Calendar.getInstance();
        ((DatePicker) a.findViewById(R.id.edDOB)).updateDate(today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH));
        refused(a, "Date of Birth cannot be future date.");

        // Saved before the later steps, which are opened on this stored check.
        saved(gc);
        refused(open(GameCheckCID.class, gc), "Please enter CID Number");
        a = open(GameCheckHarvestDate.class, gc);
        // Tomorrow is a future harvest date and is refused.
        today.add(Calendar.DAY_OF_MONTH, 1);
        ((DatePicker) a.findViewById(R.id.edHarvestDate)).updateDate(today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH));
        refused(a, "Date of Harvest cannot be future date.");
        refused(open(GameCheckGameType.class, gc), "Please select Game Type");
        refused(open(GameCheckDeer.class, gc), "Please select Deer Sex");
        a = open(GameCheckTurkey.class, gc);
        refused(a, "Please select Turkey Sex");
        ((RadioButton) a.findViewById(R.id.rdMale)).setChecked(true);
        refused(a, "Please select Turkey Age");
        refused(open(GameCheckMethod.class, gc), "Please select Method");
        Activity county = open(GameCheckCounty.class, gc);
        // Counties load in the background, so the test waits for the radio buttons before pressing
        // Continue.
        TestSupport.waitFor(() -> ((RadioGroup) county.findViewById(R.id.rgCounty)).getChildCount() > 0);
        refused(county, "Please select county where the harvest took place.");
        // Each county button carries its database key as a Long tag. Setting it and saving lets
        // the zone screen open with a county but no zone.
        gc.setCountyId((Long) choice(county, R.id.rgCounty, "Pulaski").getTag());
        saved(gc);
        refused(open(GameCheckZone.class, gc), "Please select zone where the harvest took place.");
    }

    @Test
    public void countiesNeedTheStandInAndZonesFollowTheGame() throws Exception {
        // A turkey check, so that the zone screen below offers turkey zones.
        Gamecheck gc = new Gamecheck();
        gc.setTypeTurkey();
        saved(gc);
        // With the server down and no counties stored, the county screen can only show the load
        // error.
        TestSupport.serve(null);
        Activity county = open(GameCheckCounty.class, gc);
        String error = "Could not load Counties. Please verify if you have Internet connectivity.";
        TestSupport.waitFor(() -> error.equals(message()));
        // The failed load adds no radio buttons.
        assertEquals(0, ((RadioGroup) county.findViewById(R.id.rgCounty)).getChildCount());

        TestSupport.serve(TestSupport.DATA);
        Activity again = open(GameCheckCounty.class, gc);
        // After the server restarts, a new county screen loads all four counties.
        TestSupport.waitFor(() -> ((RadioGroup) again.findViewById(R.id.rgCounty)).getChildCount() == 4);
        choice(again, R.id.rgCounty, "Faulkner").performClick();
        Activity zone = Robolectric.buildActivity(GameCheckZone.class, shadowOf(again).getNextStartedActivity()).setup().get();
        // The same county as in the deer walk gives turkey zones, so zones depend on the game
        // type.
        assertEquals(List.of("Turkey Zone 4", "Zone 4A (Deer and Turkey)"), choices(zone, R.id.rgZone));
    }

    @Test
    public void longPressDeletesACheckAndAHunter() throws Exception {
        // One stored check and one stored hunter, each to be deleted from its own list.
        saved(new Gamecheck());
        Hunter hunter = new Hunter();
        hunter.setFirstName("Ann");
        hunter.setLastName("Lee");
        DataBaseHelper.getInstance(RuntimeEnvironment.getApplication()).saveOrUpdate(hunter);

        Activity start = Robolectric.buildActivity(GameCheckStart.class).setup().get();
        deleteFirst(start, R.id.lvGamecheckItems);
        // Once the last check is gone, the pending badge hides.
        assertEquals(View.GONE, start.findViewById(R.id.pendingGameCheck).getVisibility());
        deleteFirst(open(GameCheckSelectHunter.class, new Gamecheck()), R.id.lvHunters);
    }

    /** Long-presses the first row, answers Yes, and expects the list to be empty. */
    private static void deleteFirst(Activity a, int listId) {
        ListView lv = a.findViewById(listId);
        assertEquals(1, lv.getAdapter().getCount());
        // Calls the long-press listener directly for row 0, with id 0 and a fresh row view.
        lv.getOnItemLongClickListener().onItemLongClick(lv, lv.getAdapter().getView(0, null, lv), 0, 0);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs what the Yes handler posted, so the list has been refreshed before it is counted.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, lv.getAdapter().getCount());
        // An empty list hides its whole llMain block.
        assertEquals(View.GONE, a.findViewById(R.id.llMain).getVisibility());
    }
}
