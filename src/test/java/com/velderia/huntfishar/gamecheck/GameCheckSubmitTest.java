package com.velderia.huntfishar.gamecheck;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.velderia.huntfishar.AppTestBase;
import com.velderia.huntfishar.R;
import com.velderia.huntfishar.TestSupport;
import com.velderia.huntfishar.data.DataBaseHelper;
import com.velderia.huntfishar.data.GamecheckSubmit;
import com.velderia.huntfishar.hunting.GameCheckCounty;
import com.velderia.huntfishar.hunting.GameCheckReview;
import com.velderia.huntfishar.hunting.SubmitError;
import com.velderia.huntfishar.object.Gamecheck;
import com.velderia.huntfishar.object.Zone;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Map;
import java.util.stream.Stream;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/**
 * Sends complete game checks through GameCheckReview's Submit and checks how each server answer is
 * shown. A confirmation marks the check COMPLETE and clears the pending count. A refusal or a dead
 * server raises SubmitError. An outdated zone reloads counties and zones and sends the user back
 * to the county step. Tests change the server's answers by serving a temporary copy of its data
 * folder with some files replaced. deerCheck needs the server running, because it loads counties
 * and zones from it before picking database keys. A last test captures the posted form with a
 * local HttpServer.
 */
@RunWith(RobolectricTestRunner.class)
public class GameCheckSubmitTest extends AppTestBase {

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Tests here serve temporary folders, so the server is stopped after each one; otherwise the
     * next test's serve would keep a folder it did not ask for.
     */
    @After
    public void tearDown() throws Exception {
        TestSupport.serve(null);
    }

    /** A copy of the stand-in's data with some files replaced. */
    private static String data(Map<String, String> files) throws Exception {
        Path from = Paths.get(TestSupport.DATA);
        Path to = Files.createTempDirectory("gamecheck");
        // Files.walk visits each folder before its contents, so the folder exists when its files
        // are copied. Copying a folder only creates it, and the root maps onto the temp directory
        // itself.
        try (Stream<Path> all = Files.walk(from)) {
            for (Path p : (Iterable<Path>) all::iterator) {
                Files.copy(p, to.resolve(from.relativize(p).toString()), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
            }
        }
        for (Map.Entry<String, String> f : files.entrySet()) {
            // Replacements are written after the copy, so they overwrite the originals with the
            // same name.
            Files.writeString(to.resolve(f.getKey()), f.getValue());
        }
        return to.toString();
    }

    /**
     * A seasons file with one tab-separated deer season wide enough that a harvest date such as
     * 2026-10-01 counts as open.
     */
    private static final String ALWAYS_OPEN = "game\topens\tcloses\nDeer\t1900-01-01\t2999-12-31\n";

    /** A complete antlered-deer check in Faulkner's "Deer Zone 6", with the counties loaded from the stand-in. */
    private Gamecheck deerCheck(String harvestDate) throws Exception {
        DataBaseHelper db = DataBaseHelper.getInstance(context);
        // The zone keys are looked up locally below, so counties and zones are first loaded into
        // the database from the server.
        db.reloadCountiesZones(context.getString(R.string.CountiesZonesUpdateUrl));
        Gamecheck gc = new Gamecheck();
        gc.setFirstName("Ann");
        gc.setLastName("Lee");
        gc.setDob(java.sql.Date.valueOf("1980-05-02"));
        gc.setCidNum("123456789");
        gc.setDate(java.sql.Date.valueOf(harvestDate));
        gc.setTypeDeer();
        gc.setDeerAntlered();
        gc.setDeerPoints(8.0);
        gc.setMethodModernGun();
        // Joins zone to county by name to get the local keys of Faulkner and its Deer Zone 6. A
        // missing pair would fail at getLong after moveToFirst returns false.
        try (Cursor c = db.getReadableDatabase().rawQuery(
                "select c.pk, z.pk from county c join zone z on z.county_pk = c.pk where c.name = ? and z.name = ?",
                new String[] {"Faulkner", "Deer Zone 6"})) {
            c.moveToFirst();
            gc.setCountyId(c.getLong(0));
            gc.setZoneId(c.getLong(1));
        }
        gc.setCountyName("Faulkner");
        gc.setZoneName("Deer Zone 6");
        // Saved so that the pending count and the review see a stored check.
        db.saveOrUpdate(gc);
        return gc;
    }

    private GameCheckReview review(Gamecheck gc) {
        Intent intent = new Intent(context, GameCheckReview.class);
        // The same key as the PREFIX-based extra that the entry screens read.
        intent.putExtra("com.velderia.huntfishar.gamecheck", gc);
        GameCheckReview review = Robolectric.buildActivity(GameCheckReview.class, intent).setup().get();
        // Submit runs in the background, so callers wait on the dialog it ends with.
        review.findViewById(R.id.btnSubmit).performClick();
        return review;
    }

    /**
     * Gives "" for no dialog or no title, so title(...).equals(...) can be polled without null
     * checks.
     */
    private static String title(AlertDialog d) {
        return d == null || shadowOf(d).getTitle() == null ? "" : shadowOf(d).getTitle().toString();
    }

    private static SubmitError submitError() throws Exception {
        // Polls until the newest dialog is a SubmitError, then casts it.
        TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() instanceof SubmitError);
        return (SubmitError) ShadowDialog.getLatestDialog();
    }

    @Test
    public void confirmedCheckTurnsCompleteAndLeavesThePendingCount() throws Exception {
        // With the always-open seasons, the harvest date is accepted and the server returns a
        // confirmation.
        TestSupport.serve(data(Map.of("seasons.tsv", ALWAYS_OPEN)));
        GameCheckReview review = review(deerCheck("2026-10-01"));
        // Until the answer arrives, the check still counts as pending.
        assertEquals("1", ((TextView) review.findViewById(R.id.pendingGameCheck)).getText().toString());
        TestSupport.waitFor(() -> title(ShadowAlertDialog.getLatestAlertDialog()).equals("Success"));
        AlertDialog success = ShadowAlertDialog.getLatestAlertDialog();
        String message = shadowOf(success).getMessage().toString();
        assertTrue(message, message.matches("You have successfully submitted this game check. Your confirmation number is \\d+\\..*"));
        // Takes the confirmation number by dropping every non-digit, which works because the rest
        // of the message holds no digits; "number is 42." gives "42".
        String number = message.replaceAll("\\D", "");
        success.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        // Closing the dialog posts the screen update; idling applies it before the checks.
        shadowOf(Looper.getMainLooper()).idle();

        TextView status = review.findViewById(R.id.tvStatus);
        assertEquals("COMPLETE", status.getText().toString());
        assertEquals(Color.GREEN, status.getCurrentTextColor());
        // A completed check can no longer be submitted, edited or deleted.
        for (int id : new int[] {R.id.btnSubmit, R.id.btnEdit, R.id.btnDelete}) {
            assertEquals(View.GONE, review.findViewById(id).getVisibility());
        }
        assertEquals(View.VISIBLE, review.findViewById(R.id.confirmationNumberLayout).getVisibility());
        assertEquals(number, ((TextView) review.findViewById(R.id.tvConfirmationNumber)).getText().toString());
        assertEquals(View.GONE, review.findViewById(R.id.pendingGameCheck).getVisibility());
        assertEquals(0, review.getPendingGameCheckCount());
    }

    @Test
    public void serverErrorsShowInSubmitError() throws Exception {
        // This date falls outside the default seasons, so the server refuses it with a message.
        GameCheckReview review = review(deerCheck("2000-01-01"));
        SubmitError error = submitError();
        assertEquals("Deer harvested on 01/01/2000 may not be checked at this time.\n",
                ((TextView) error.findViewById(R.id.tvErrorMsg)).getText().toString());
        // A refusal offers neither phone nor web; those buttons appear only for the communication
        // error below.
        assertEquals(View.GONE, error.findViewById(R.id.btnPhone).getVisibility());
        assertEquals(View.GONE, error.findViewById(R.id.btnWeb).getVisibility());
        error.findViewById(R.id.btnCancel).performClick();

        // the server down: the communication error, with phone and web offered
        TestSupport.serve(null);
        review.findViewById(R.id.btnSubmit).performClick();
        // The old dialog is still the latest until the new one shows, so the test waits for a
        // different SubmitError.
        TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != error && ShadowDialog.getLatestDialog() instanceof SubmitError);
        Dialog down = ShadowDialog.getLatestDialog();
        assertEquals("Error communicating with server. Please check your Internet connection and/or try later.\n",
                ((TextView) down.findViewById(R.id.tvErrorMsg)).getText().toString());
        down.findViewById(R.id.btnPhone).performClick();
        // The phone button opens a tel: URI with ACTION_VIEW rather than placing a call.
        Intent call = shadowOf(review).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, call.getAction());
        assertEquals("tel:18005550199", call.getDataString());
        // A failed send leaves the check pending.
        assertEquals("1", ((TextView) review.findViewById(R.id.pendingGameCheck)).getText().toString());
    }

    @Test
    public void invalidCountyReloadsZonesAndSendsTheUserToTheCounty() throws Exception {
        // The check is built against the current counties, so it holds the keys for remote zone
        // 231.
        Gamecheck gc = deerCheck("2026-10-01");
        String counties = new String(Files.readAllBytes(Paths.get(TestSupport.DATA, "counties.tsv")), StandardCharsets.UTF_8);
        // The served counties file now lists that zone under remote id 234, so the stored zone
        // looks outdated to the server.
        TestSupport.serve(data(Map.of("counties.tsv", counties.replace("zone\t231\tDeer Zone 6", "zone\t234\tDeer Zone 6"))));
        GameCheckReview review = review(gc);
        TestSupport.waitFor(() -> title(ShadowAlertDialog.getLatestAlertDialog()).equals("Error"));
        AlertDialog outdated = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(outdated).getMessage().toString().startsWith("The county and zone you selected are based on an outdated list."));
        // After the error, a zone with the new remote id exists locally, which shows that counties
        // and zones were reloaded.
        try (Cursor c = DataBaseHelper.getInstance(context).getReadableDatabase().rawQuery("select pk from zone where remote_id = '234'", null)) {
            assertTrue(c.moveToFirst());
        }
        outdated.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = shadowOf(review).getNextStartedActivity();
        assertEquals(GameCheckCounty.class.getName(), intent.getComponent().getClassName());
        // The county screen receives the same check, identified by its pk, so the user can choose
        // the county and zone again.
        assertEquals(gc.getPk(), ((Gamecheck) intent.getSerializableExtra("com.velderia.huntfishar.gamecheck")).getPk());
    }

    @Test
    public void postedDeerFieldsCarrySexAndPoints() throws Exception {
        StringBuilder posted = new StringBuilder();
        // Port 0 lets the system choose a free port, which is read back for the URL below.
        HttpServer capture = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        capture.createContext("/", ex -> {
            // The form body is URL-decoded before it is stored, so the checks match plain text.
            posted.append(URLDecoder.decode(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), "UTF-8"));
            byte[] reply = "{\"confirmationNumber\": \"1\"}".getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, reply.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(reply);
            }
        });
        capture.start();
        try {
            Gamecheck gc = deerCheck("2026-10-01");
            Zone zone = new Zone();
            zone.setPk(gc.getZoneId());
            DataBaseHelper.getInstance(context).refresh(zone);
            // Calls GamecheckSubmit directly with the check and its refreshed Zone, with no
            // screens involved.
            new GamecheckSubmit("http://127.0.0.1:" + capture.getAddress().getPort() + "/gamecheck/submit").send(gc, zone);
        } finally {
            capture.stop(0);
        }
        // Wrapping the form in "&" lets every field match as "&name=value&", including the first
        // and last, without matching part of a longer value.
        String form = "&" + posted + "&";
        assertTrue(form, form.contains("&deerSex=Antlered&"));
        // The stored 8.0 points is posted as "8".
        assertTrue(form, form.contains("&deerPoints=8&"));
    }
}
