/*
 * Robolectric tests of the trophy case: the Trophies list, TrophyTypeSelection, TrophyEdit,
 * ViewPhoto and the hand-off to the game check screens. Helpers write Gamecheck rows through
 * DataBaseHelper, reread them by primary key, and build each next screen from the intent its
 * predecessor started, so extras travel as they would on a device. The Gallery provider,
 * registered under the "media" authority, answers the photo picker and the camera scan, and its
 * static path chooses which answer is given. Dialog helpers act on whatever alert dialog was shown
 * most recently, so they must run right after the click that opens it.
 */
package com.velderia.huntfishar.trophy;

import static com.velderia.huntfishar.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.velderia.huntfishar.AppTestBase;
import com.velderia.huntfishar.R;
import com.velderia.huntfishar.data.DataBaseHelper;
import com.velderia.huntfishar.hunting.GameCheckReview;
import com.velderia.huntfishar.hunting.GameCheckSelectHunter;
import com.velderia.huntfishar.hunting.GameCheckStart;
import com.velderia.huntfishar.object.Gamecheck;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class TrophyCaseTest extends AppTestBase {

    /**
     * Extra keys are this prefix plus a suffix, e.g. PREFIX + "gamecheck" for the Gamecheck handed
     * to the game check screens and PREFIX + "trophyType" for the type given to TrophyEdit.
     */
    private static final String PREFIX = "com.velderia.huntfishar.";

    private static DataBaseHelper db() {
        return DataBaseHelper.getInstance(RuntimeEnvironment.getApplication());
    }

    /**
     * The confirmation picks the status shown later: "N/A" shows as Skipped, null as Incomplete,
     * and any other value such as "A-1234" as Complete; callers then use the returned object's
     * key, so saveOrUpdate must fill it in.
     */
    private static Gamecheck saved(String type, String title, String confirmation) {
        Gamecheck gc = new Gamecheck();
        gc.setType(type);
        gc.setTitle(title);
        gc.setDate(new Date());
        gc.setConfirmationNumber(confirmation);
        db().saveOrUpdate(gc);
        return gc;
    }

    /**
     * Builds a fresh object holding only the key and refreshes it, so asserts see what is stored
     * rather than the in-memory copy; after a delete the title comes back null, which is how
     * removal is checked.
     */
    private static Gamecheck reloaded(Gamecheck gc) {
        Gamecheck again = new Gamecheck(gc.getPk());
        db().refresh(again);
        return again;
    }

    private static ListView list(Activity a) {
        return a.findViewById(R.id.lvTrophyItems);
    }

    /**
     * Asks the adapter for a new view with nothing to recycle, so the texts come straight from the
     * adapter's current data even though the list is never laid out.
     */
    private static View row(Activity a, int position) {
        ListView lv = list(a);
        return lv.getAdapter().getView(position, null, lv);
    }

    private static void type(Activity a, int id, String value) {
        ((TextView) a.findViewById(id)).setText(value);
    }

    /** Taps the list row and builds the screen it starts. */
    private static <T extends Activity> T tapRow(Activity a, int position, Class<T> expected) {
        // The position also serves as the item id; the click must start exactly one activity,
        // whose intent is popped next.
        list(a).performItemClick(row(a, position), position, position);
        Intent intent = shadowOf(a).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    /**
     * Finds the row by its shown title, adds that type, and returns the edit screen; for example
     * "Elk" is found by stepping from position 0 until tvTrophyTypeTitle reads Elk.
     */
    private static TrophyEdit newTrophy(String type) {
        Activity selection = Robolectric.buildActivity(TrophyTypeSelection.class).setup().get();
        int position = 0;
        while (!type.equals(text(row(selection, position), R.id.tvTrophyTypeTitle))) {
            position++;
        }
        list(selection).performItemClick(row(selection, position), position, position);
        AlertDialog asked = ShadowAlertDialog.getLatestAlertDialog();
        // Only some types ask whether the game was already checked; isShowing keeps an earlier,
        // dismissed dialog from being mistaken for that question, and Yes is pressed so the edit
        // screen opens.
        if (asked != null && asked.isShowing()) {
            assertEquals("Have you already checked this game?", shadowOf(asked).getMessage().toString());
            asked.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            idle();
        }
        // Choosing a type must close the selection screen as well as start TrophyEdit.
        assertTrue(selection.isFinishing());
        Intent intent = shadowOf(selection).getNextStartedActivity();
        assertEquals(TrophyEdit.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(TrophyEdit.class, intent).setup().get();
    }

    /**
     * Runs work queued on the main looper, so effects of a dialog button take place before the
     * next assertion.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Confirms the latest alert dialog, used for the delete question and the camera question.
     */
    private static void yes() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void addedTrophyIsShownInTheCase() {
        // With no stored trophy the case shows its background and instruction and hides the list.
        Activity trophies = Robolectric.buildActivity(Trophies.class).setup().get();
        assertEquals(View.VISIBLE, trophies.findViewById(R.id.imgTrophyBackground).getVisibility());
        assertEquals(View.VISIBLE, trophies.findViewById(R.id.tvTrophyInstruction).getVisibility());
        assertEquals(View.GONE, list(trophies).getVisibility());
        trophies.findViewById(R.id.btnNewTrophySelection).performClick();
        assertEquals(TrophyTypeSelection.class.getName(), shadowOf(trophies).getNextStartedActivity().getComponent().getClassName());

        TrophyEdit edit = newTrophy("Elk");
        assertEquals("Elk", text(edit.getWindow().getDecorView(), R.id.etTrophyEditTitle));
        type(edit, R.id.etTrophyEditTitle, "Bull Elk");
        type(edit, R.id.etTrophyEditWeight, "710");
        ((DatePicker) edit.findViewById(R.id.dbTrophyEditHarvestDate)).updateDate(2024, 10, 9);
        // Saving switches the screen to viewing: the button reads Edit and the title field is
        // hidden.
        edit.findViewById(R.id.btnTrophyEditAction).performClick();
        assertEquals("Edit", ((TextView) edit.findViewById(R.id.btnTrophyEditAction)).getText().toString());
        assertEquals(View.GONE, edit.findViewById(R.id.etTrophyEditTitle).getVisibility());
        assertEquals("710", ((TextView) edit.findViewById(R.id.tvTrophyEditWeight)).getText().toString());

        // A new Trophies screen rereads the database, proving the trophy was stored and not just
        // shown.
        trophies = Robolectric.buildActivity(Trophies.class).setup().get();
        assertEquals(View.VISIBLE, list(trophies).getVisibility());
        assertEquals(View.GONE, trophies.findViewById(R.id.tvTrophyInstruction).getVisibility());
        assertEquals(1, list(trophies).getAdapter().getCount());
        View row = row(trophies, 0);
        assertEquals("Bull Elk", text(row, R.id.tvTrophyItemText));
        assertEquals("11/09/2024", text(row, R.id.tvTrophyItemHarvestDate));
        assertEquals(View.GONE, row.findViewById(R.id.tvGameCheckStatus).getVisibility());
        // The row has an image even though no photo was picked.
        assertNotNull(((ImageView) row.findViewById(R.id.imgTrophyItemImage)).getDrawable());
    }

    @Test
    public void editCancelSaveAndDelete() {
        // A fish shows neither the delete button nor the game check button while only being
        // viewed.
        Gamecheck bass = saved("Fish", "Bass", "N/A");
        Activity trophies = Robolectric.buildActivity(Trophies.class).setup().get();
        TrophyEdit edit = tapRow(trophies, 0, TrophyEdit.class);
        assertEquals("Bass", text(edit.getWindow().getDecorView(), R.id.tvTrophyEditTitle));
        assertEquals(View.GONE, edit.findViewById(R.id.etTrophyEditTitle).getVisibility());
        assertEquals(View.GONE, edit.findViewById(R.id.btnTrophyEditDelete).getVisibility());
        assertEquals(View.GONE, edit.findViewById(R.id.btnGameCheck).getVisibility());

        // Cancel restores what was stored
        edit.findViewById(R.id.btnTrophyEditAction).performClick();
        assertEquals(View.VISIBLE, edit.findViewById(R.id.etTrophyEditTitle).getVisibility());
        type(edit, R.id.etTrophyEditTitle, "Carp");
        edit.findViewById(R.id.btnTrophyEditCancel).performClick();
        assertEquals("Bass", text(edit.getWindow().getDecorView(), R.id.etTrophyEditTitle));
        assertEquals("Bass", reloaded(bass).getTitle());

        edit.findViewById(R.id.btnTrophyEditAction).performClick();
        type(edit, R.id.etTrophyEditTitle, "Big Bass");
        type(edit, R.id.etTrophyEditComments, "Lake Ouachita");
        edit.findViewById(R.id.btnTrophyEditAction).performClick();
        assertEquals("Big Bass", reloaded(bass).getTitle());
        assertEquals("Lake Ouachita", reloaded(bass).getComments());
        // The list rebuilt from storage shows the new title, not just the open edit screen.
        assertEquals("Big Bass", text(row(Robolectric.buildActivity(Trophies.class).setup().get(), 0), R.id.tvTrophyItemText));

        edit.findViewById(R.id.btnTrophyEditAction).performClick();
        edit.findViewById(R.id.btnTrophyEditDelete).performClick();
        assertEquals("Do you really want to delete this trophy?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        yes();
        assertTrue(edit.isFinishing());
        assertNull(reloaded(bass).getTitle());

        // a long press in the case deletes too
        Gamecheck bear = saved("Bear", "Black Bear", "N/A");
        trophies = Robolectric.buildActivity(Trophies.class).setup().get();
        ListView lv = list(trophies);
        // The listener is called directly with row 0, as a long press would.
        lv.getOnItemLongClickListener().onItemLongClick(lv, row(trophies, 0), 0, 0);
        yes();
        assertNull(reloaded(bear).getTitle());
        // The same list's adapter drops the row and the instruction comes back, so the case
        // updates without being rebuilt.
        assertEquals(0, lv.getAdapter().getCount());
        assertEquals(View.VISIBLE, trophies.findViewById(R.id.tvTrophyInstruction).getVisibility());
    }

    @Test
    public void gameCheckStatusAndDialog() {
        // a deer added after "Yes" was checked elsewhere: Skipped, and the button does nothing
        TrophyEdit edit = newTrophy("Deer");
        // The game check button stays hidden while editing and appears once the trophy is saved.
        assertEquals(View.GONE, edit.findViewById(R.id.btnGameCheck).getVisibility());
        edit.findViewById(R.id.btnTrophyEditAction).performClick();
        assertEquals(View.VISIBLE, edit.findViewById(R.id.btnGameCheck).getVisibility());
        assertEquals("Skipped", text(edit.getWindow().getDecorView(), R.id.tvGameCheckStatus));
        Activity trophies = Robolectric.buildActivity(Trophies.class).setup().get();
        assertEquals("Game Check Skipped", text(row(trophies, 0), R.id.tvGameCheckStatus));

        // "No" starts the game check instead
        Activity selection = Robolectric.buildActivity(TrophyTypeSelection.class).setup().get();
        // The click comes before the title check, so the assert confirms that position 5 was
        // Turkey.
        list(selection).performItemClick(row(selection, 5), 5, 5);
        assertEquals("Turkey", text(row(selection, 5), R.id.tvTrophyTypeTitle));
        // No opens GameCheckStart and stores no trophy: the Turkey saved next sits at index 1,
        // right after the deer.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals(GameCheckStart.class.getName(), shadowOf(selection).getNextStartedActivity().getComponent().getClassName());

        // a check without confirmation is Incomplete
        Gamecheck pending = saved("Turkey", "Gobbler", null);
        trophies = Robolectric.buildActivity(Trophies.class).setup().get();
        // Rows are read in the order they were saved: deer 0, turkey 1, buck 2.
        assertEquals("Game Check Incomplete", text(row(trophies, 1), R.id.tvGameCheckStatus));
        edit = tapRow(trophies, 1, TrophyEdit.class);
        TextView status = edit.findViewById(R.id.tvGameCheckStatus);
        assertEquals("Incomplete >>", status.getText().toString());

        edit.findViewById(R.id.btnGameCheck).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Completing the check hands the same stored Gamecheck, matched by key, to
        // GameCheckSelectHunter.
        dialog.findViewById(R.id.completeGameCheck).performClick();
        Intent intent = shadowOf(edit).getNextStartedActivity();
        assertEquals(GameCheckSelectHunter.class.getName(), intent.getComponent().getClassName());
        assertEquals(pending.getPk(), ((Gamecheck) intent.getSerializableExtra(PREFIX + "gamecheck")).getPk());

        edit.findViewById(R.id.btnGameCheck).performClick();
        // Marking it complete without a check stores "N/A", which the screen and the case then
        // show as Skipped.
        ShadowDialog.getLatestDialog().findViewById(R.id.markGameCheckComplete).performClick();
        assertEquals("Skipped", status.getText().toString());
        assertEquals("N/A", reloaded(pending).getConfirmationNumber());
        trophies = Robolectric.buildActivity(Trophies.class).setup().get();
        assertEquals("Game Check Skipped", text(row(trophies, 1), R.id.tvGameCheckStatus));

        // a completed check opens its review
        saved("Deer", "Buck", "A-1234");
        trophies = Robolectric.buildActivity(Trophies.class).setup().get();
        assertEquals("Game Check Complete", text(row(trophies, 2), R.id.tvGameCheckStatus));
        edit = tapRow(trophies, 2, TrophyEdit.class);
        assertEquals("Complete >>", text(edit.getWindow().getDecorView(), R.id.tvGameCheckStatus));
        // A completed check goes to GameCheckReview with the stored confirmation number.
        edit.findViewById(R.id.btnGameCheck).performClick();
        intent = shadowOf(edit).getNextStartedActivity();
        assertEquals(GameCheckReview.class.getName(), intent.getComponent().getClassName());
        assertEquals("A-1234", ((Gamecheck) intent.getSerializableExtra(PREFIX + "gamecheck")).getConfirmationNumber());
    }

    @Test
    public void titleIsRequired() {
        TrophyEdit edit = newTrophy("Duck");
        type(edit, R.id.etTrophyEditTitle, "");
        // An empty title raises an alert and keeps the screen in Save mode, and no row is written.
        edit.findViewById(R.id.btnTrophyEditAction).performClick();
        assertEquals("Please enter Title.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals("Save", ((TextView) edit.findViewById(R.id.btnTrophyEditAction)).getText().toString());
        assertEquals(0, list(Robolectric.buildActivity(Trophies.class).setup().get()).getAdapter().getCount());
    }

    /**
     * The media store: one picture whose file path the picker's content URI resolves to (none when
     * path is null), and a scan that keeps a new photo's file URI.
     */
    public static class Gallery extends ContentProvider {
        /**
         * Static, so it holds across tests; each test sets it before picking, and null makes the
         * query return only an _ID column, so no file path can be read.
         */
        static String path;

        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // One row, one column: DATA holding the file path, or _ID "7" when path is null.
            MatrixCursor cursor = new MatrixCursor(new String[] {path == null ? MediaStore.Images.Media._ID : MediaStore.Images.Media.DATA});
            cursor.addRow(new Object[] {path == null ? "7" : path});
            return cursor;
        }
        /**
         * Answers a media scan by returning the scanned file as a file URI under EXTRA_STREAM.
         */
        @Override public Bundle call(String method, String arg, Bundle extras) {
            Bundle scanned = new Bundle();
            scanned.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
            return scanned;
        }
        @Override public String getType(Uri uri) { return "image/png"; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    /**
     * A blank ARGB bitmap of the given size written as PNG to a temp file removed when the JVM
     * exits.
     */
    private static File png(int width, int height) throws Exception {
        File file = File.createTempFile("trophy", ".png");
        file.deleteOnExit();
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /**
     * Without the camera feature the photo button goes straight to ACTION_PICK; the reply's
     * content URI ends in 7, the id the Gallery provider answers for.
     */
    private static void pick(TrophyEdit edit) {
        edit.findViewById(R.id.ibTrophyPhoto).performClick();
        Intent pick = shadowOf(edit).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(edit).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
    }

    @Test
    public void cancelledPhotoIsNotSavedAndAPathlessOneKeepsTheScreen() throws Exception {
        Robolectric.setupContentProvider(Gallery.class, "media");
        Gamecheck bass = saved("Fish", "Bass", "N/A");
        TrophyEdit edit = tapRow(Robolectric.buildActivity(Trophies.class).setup().get(), 0, TrophyEdit.class);
        edit.findViewById(R.id.btnTrophyEditAction).performClick();
        Gallery.path = png(400, 300).getAbsolutePath();
        pick(edit);
        // Cancel must drop the picked photo, so Edit then Save again stores no image data.
        edit.findViewById(R.id.btnTrophyEditCancel).performClick();
        edit.findViewById(R.id.btnTrophyEditAction).performClick();
        edit.findViewById(R.id.btnTrophyEditAction).performClick();
        assertNull(reloaded(bass).getImageData());

        // a picture the gallery gives no file path for leaves the screen open
        edit.findViewById(R.id.btnTrophyEditAction).performClick();
        Gallery.path = null;
        pick(edit);
        // With no file path the pick fails quietly and the edit screen stays open.
        assertFalse(edit.isFinishing());
    }

    @Test
    public void photoTakenWhileTheScreenIsRecreatedIsSaved() throws Exception {
        Robolectric.setupContentProvider(Gallery.class, "media");
        // With a camera present the photo button first asks a question; Yes leads to
        // ACTION_IMAGE_CAPTURE.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TrophyEdit.class).putExtra(PREFIX + "trophyType", "Bear");
        ActivityController<TrophyEdit> controller = Robolectric.buildActivity(TrophyEdit.class, intent).setup();
        controller.get().findViewById(R.id.ibTrophyPhoto).performClick();
        yes();
        Intent capture = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        // The camera writes to the file named in EXTRA_OUTPUT, so the test copies a 1600×1200 PNG
        // there itself.
        File shot = new File(((Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        Files.copy(png(1600, 1200).toPath(), shot.toPath(), StandardCopyOption.REPLACE_EXISTING);

        // The screen is recreated before the result arrives and the result carries no data, so the
        // output file must survive recreation for the photo to show.
        TrophyEdit edit = controller.recreate().get();
        shadowOf(edit).receiveResult(capture, Activity.RESULT_OK, null);
        assertTrue(((ImageView) edit.findViewById(R.id.ibTrophyPhoto)).getDrawable() instanceof BitmapDrawable);
        edit.findViewById(R.id.btnTrophyEditAction).performClick();
        // The new trophy is expected at key 1, so this relies on the table starting empty.
        assertNotNull(reloaded(new Gamecheck(1L)).getImageData());
    }

    @Test
    public void pickedPhotoIsSavedAndViewed() throws Exception {
        // Gallery.path is static, so setting it before the provider is registered is enough.
        Gallery.path = png(1600, 1200).getAbsolutePath();
        Robolectric.setupContentProvider(Gallery.class, "media");

        TrophyEdit edit = newTrophy("Bear");
        pick(edit);
        // the picture sits on the gray the colour resource holds
        assertEquals(0xFFDDDDDD, ((ColorDrawable) edit.findViewById(R.id.ibTrophyPhoto).getBackground()).getColor());
        edit.findViewById(R.id.btnTrophyEditAction).performClick();

        Gamecheck stored = new Gamecheck(1L);
        db().refresh(stored);
        assertNotNull(stored.getImageData());
        edit.findViewById(R.id.ibTrophyPhoto).performClick();
        Intent view = shadowOf(edit).getNextStartedActivity();
        assertEquals(ViewPhoto.class.getName(), view.getComponent().getClassName());
        Activity photo = Robolectric.buildActivity(ViewPhoto.class, view).setup().get();
        Bitmap shown = ((BitmapDrawable) ((ImageView) photo.findViewById(R.id.photo)).getDrawable()).getBitmap();
        // The viewer shows 800×600, half the picked 1600×1200 on each side.
        assertEquals(800, shown.getWidth());
        assertEquals(600, shown.getHeight());
        assertEquals("Photo", text(photo.getWindow().getDecorView(), R.id.headerName));
    }
}
