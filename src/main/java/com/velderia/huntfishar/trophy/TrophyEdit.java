/*
 * Shows one hunting or fishing trophy record and lets the user create, edit, delete and photograph
 * it. onCreate reads a trophy id and type from the launching intent. With no id it opens straight
 * into edit mode for a new record; otherwise loadSelectedTrophy fills both the read-only text
 * views and the matching edit fields from the "gamecheck" table. The editMode flag, the captions
 * of the action and cancel buttons, and toggleEditContols together decide which set of views is
 * visible, and the captions are read back to choose what Back and Cancel do. A picture from the
 * gallery or camera arrives in onActivityResult as newImage, which a save writes in place of
 * initialImage, and the record is reloaded from the database after each save or cancel.
 */
package com.velderia.huntfishar.trophy;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velderia.huntfishar.DGIFActivity;
import com.velderia.huntfishar.R;
import com.velderia.huntfishar.data.DataBaseHelper;
import com.velderia.huntfishar.hunting.GameCheckReview;
import com.velderia.huntfishar.hunting.GameCheckSelectHunter;
import com.velderia.huntfishar.object.Gamecheck;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.sql.Date;
import java.util.Calendar;

/**
 * Activity screen built on DGIFActivity, from which it inherits getDb, closeCursor and error, none
 * of which is declared here.
 */
public class TrophyEdit extends DGIFActivity {


    private Button btnAction;
    private Button btnCancel;
    private Button btnDelete;
    private RelativeLayout btnGameCheck;
    private ImageButton ibTrophyImage;
    private EditText etTitle;
    private EditText etTrophyEditWeight;
    private EditText etTrophyEditComments;
    private DatePicker dbTrophyEditHarvestDate;
    private TextView tvTitle;
    private TextView tvTrophyEditWeight;
    private TextView tvTrophyEditComments;
    private TextView tvTrophyEditHarvestDate;
    private TextView tvTrophyEditGameType;
    /**
     * Null means a new, unsaved trophy; after the first save it holds the primary key read back
     * from the saved object.
     */
    private Long selectedTrophyID;
    private String trophyType;
    /**
     * JPEG bytes as stored on the record; null makes loadImage show a placeholder drawable instead
     * of a photo.
     */
    private byte[] initialImage = null;
    /**
     * Photo picked or taken during this edit session and not yet saved; Cancel and the
     * delete-image dialog clear it.
     */
    private byte[] newImage;
    /**
     * Request codes passed to startActivityForResult so onActivityResult can tell a gallery pick
     * from a camera capture.
     */
    private static final int ACTIVITY_SELECT_IMAGE = 3;
    private static final int ACTIVITY_TAKE_PHOTO = 4;
    private static final String JPEG_FILE_PREFIX = "agfc";
    private static final String JPEG_FILE_SUFFIX = ".jpg";
    /**
     * Temp file the camera app writes to; it is kept in the saved instance state because the
     * activity can be recreated while the camera app is in front.
     */
    private String mCurrentPhotoPath;
    private boolean editMode = false;
    private static final String PHOTO_PATH_KEY = "mCurrentPhotoPath";

    public boolean getEditMode() {
        return editMode;
    }

    /**
     * The placeholder image depends on the mode (add-photo button when editing, type silhouette
     * otherwise), so every mode change redraws the image.
     */
    public void setEditMode(boolean _editMode) {
        editMode = _editMode;
        loadImage();
    }

    public void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.trophyedit);
        super.onCreate(savedInstanceState);
        // Restores the camera output path so a photo finishing after recreation can still be found
        // in onActivityResult.
        if (savedInstanceState != null) {
            mCurrentPhotoPath = savedInstanceState.getString(PHOTO_PATH_KEY);
        }
        this.btnCancel = (Button) this.findViewById(R.id.btnTrophyEditCancel);
        this.btnAction = (Button) this.findViewById(R.id.btnTrophyEditAction);
        this.btnDelete = (Button) this.findViewById(R.id.btnTrophyEditDelete);
        this.tvTrophyEditGameType = (TextView) this.findViewById(R.id.tvTrophyEditGameType);
        this.ibTrophyImage = (ImageButton) this.findViewById(R.id.ibTrophyPhoto);
        this.tvTitle = (TextView) this.findViewById(R.id.tvTrophyEditTitle);
        this.tvTrophyEditWeight = (TextView) this.findViewById(R.id.tvTrophyEditWeight);
        this.tvTrophyEditComments = (TextView) this.findViewById(R.id.tvTrophyEditComments);
        this.tvTrophyEditHarvestDate = (TextView) this.findViewById(R.id.tvTrophyEditHarvestDate);
        this.etTitle = (EditText) this.findViewById(R.id.etTrophyEditTitle);
        this.etTrophyEditWeight = (EditText) this.findViewById(R.id.etTrophyEditWeight);
        this.etTrophyEditComments = (EditText) this.findViewById(R.id.etTrophyEditComments);
        this.dbTrophyEditHarvestDate = (DatePicker) this.findViewById(R.id.dbTrophyEditHarvestDate);
        this.btnGameCheck = (RelativeLayout) this.findViewById(R.id.btnGameCheck);
        this.btnCancel.setOnClickListener(btnCancelListener);
        this.btnAction.setOnClickListener(btnActionListener);
        this.btnDelete.setOnClickListener(btnDeleteListener);
        this.ibTrophyImage.setOnClickListener(ibTrophyImageClickListener);
        this.ibTrophyImage.setLongClickable(true);
        this.ibTrophyImage.setOnLongClickListener(ibTrophyImageLongClickListener);
        // The intent must carry extras, and the trophyID extra must be a Long or absent; absence
        // takes the new-record branch below.
        selectedTrophyID = (Long) this.getIntent().getExtras().get(this.getString(R.string.PackagePrefix) + "trophyID");
        trophyType = this.getIntent().getExtras().getString(this.getString(R.string.PackagePrefix) + "trophyType");
        tvTrophyEditGameType.setText(trophyType);

        // New record: edit widgets shown, game check row hidden, and the cancel button captioned
        // "Exit" so it closes the screen rather than reverting.
        if (selectedTrophyID == null) {
            tvTitle.setText(trophyType);
            etTitle.setText(trophyType);
            tvTrophyEditHarvestDate.setText(DateFormat.format("MM/dd/yyyy", Calendar.getInstance().getTime()));
            toggleEditContols(View.VISIBLE);
            btnGameCheck.setVisibility(View.GONE);
            btnAction.setText("Save");
            btnCancel.setText("Exit");
            setEditMode(true);
        } else {
            // Existing record: fields are filled from the database and the stored image bytes are
            // kept for display and for re-saving.
            initialImage = loadSelectedTrophy();
        }
        loadImage();
    }

    /**
     * Chooses between a stored photo and a placeholder drawable, looked up by resource name, and
     * sets the background to match.
     */
    private void loadImage() {
        String imageUri = null;

        if (initialImage == null) {
            if (editMode) {
                imageUri = "drawable/dgif_button_addphoto";
            } else {
                // Type names are compared case-insensitively, so a type of "Deer" selects
                // trophy_deer_shadow.
                if (trophyType.equalsIgnoreCase("ALLIGATOR")) {
                    imageUri = "drawable/trophy_alligator_shadow";
                } else if (trophyType.equalsIgnoreCase("DUCK")) {
                    imageUri = "drawable/trophy_duck_shadow";
                } else if (trophyType.equalsIgnoreCase("ELK")) {
                    imageUri = "drawable/trophy_elk_shadow";
                } else if (trophyType.equalsIgnoreCase("DEER")) {
                    imageUri = "drawable/trophy_deer_shadow";
                } else if (trophyType.equalsIgnoreCase("FISH")) {
                    imageUri = "drawable/trophy_fish_shadow";
                } else if (trophyType.equalsIgnoreCase("TURKEY")) {
                    imageUri = "drawable/trophy_turkey_shadow";
                } else if (trophyType.equalsIgnoreCase("BEAR")) {
                    imageUri = "drawable/trophy_bear_shadow";
                } else if (trophyType.equalsIgnoreCase("FURBEARER")) {
                    imageUri = "drawable/trophy_furbearer_shadow";
                } else if (trophyType.equalsIgnoreCase("SMALL GAME")) {
                    imageUri = "drawable/trophy_small_game_shadow";
                }
            }
            // getIdentifier resolves the "drawable/name" string against this package's resources.
            int imageResource = getApplicationContext().getResources().getIdentifier(imageUri, null, getApplicationContext().getPackageName());
            Drawable image = getApplicationContext().getResources().getDrawable(imageResource);


            ibTrophyImage.setImageDrawable(image);
            ibTrophyImage.setBackgroundColor(Color.TRANSPARENT);
        } else {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // Decodes at one eighth of each dimension for the thumbnail, so an 800x600 stored JPEG
            // is shown as 100x75.
            options.inSampleSize = 8;
            Bitmap bSelectedImage = BitmapFactory.decodeByteArray(initialImage, 0, initialImage.length, options);

            ibTrophyImage.setImageBitmap(bSelectedImage);
            ibTrophyImage.setBackgroundColor(getResources().getColor(R.color.backgroundgray));
        }
    }

    /**
     * Queries the row whose pk equals selectedTrophyID, copies its values into both the text views
     * and the edit fields, and returns its image bytes. If no row matches, the views are left as
     * they were and null is returned; if several match, the last one read wins.
     */
    private byte[] loadSelectedTrophy() {
        // Leaving edit mode first means the image redraws with the silhouette placeholder rather
        // than the add-photo button.
        setEditMode(false);
        String[] selectionArgs = {String.valueOf(selectedTrophyID)};
        Cursor cursor = null;
        Gamecheck trophy = null;
        try {
            // A null column list returns every column so the Gamecheck cursor constructor can read
            // what it needs.
            cursor = getDb().query("gamecheck", null, "pk=?", selectionArgs, null, null, null);
            while (cursor.moveToNext()) {
                trophy = new Gamecheck(cursor);


                // The type stored on the record replaces the one passed in the intent, so later
                // placeholder and game-check decisions use the saved type.
                trophyType = trophy.getType();
                tvTrophyEditGameType.setText(trophyType);
                tvTitle.setText(trophy.getTitle());
                tvTrophyEditWeight.setText(trophy.getExtraValue1());
                tvTrophyEditComments.setText(trophy.getComments());
                tvTrophyEditHarvestDate.setText(DateFormat.format("MM/dd/yyyy", trophy.getDate()));
                etTitle.setText(trophy.getTitle());
                etTrophyEditWeight.setText(trophy.getExtraValue1());
                etTrophyEditComments.setText(trophy.getComments());
                // java.util.Date counts years from 1900 and months from 0, and DatePicker also
                // takes a 0-based month, so a stored year 124 and month 5 set the picker to June
                // 2024.
                dbTrophyEditHarvestDate.init(trophy.getDate().getYear() + 1900,
                        trophy.getDate().getMonth(),
                        trophy.getDate().getDate(), null);

                toggleEditContols(View.GONE);
                showGameCheckButton(trophy);
            }
        } finally {
            // Runs even if building a Gamecheck throws, so the cursor is released on every path.
            closeCursor(cursor);
        }
        return trophy != null ? trophy.getImageData() : null;
    }

    /**
     * While editing (caption "Save") Back only returns to view mode without saving; it does not
     * reload the record or clear newImage as Cancel does. In view mode it closes the screen.
     */
    public void onBackPressed() {
        Log.d("TROPHYEDIT", "onBackPressed Called");

        if (btnAction.getText().toString().equalsIgnoreCase("Save")) {
            setEditMode(false);
            btnAction.setText("Edit");
            btnCancel.setText("Trophy Case");
            toggleEditContols(View.GONE);
            // The game check row is shown again only for types that Gamecheck.isGameCheckType
            // accepts.
            if (Gamecheck.isGameCheckType(trophyType)) {
                btnGameCheck.setVisibility(View.VISIBLE);
            }
        } else {
            finish();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(PHOTO_PATH_KEY, mCurrentPhotoPath);
    }

    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Shows the edit widgets and delete button with the given visibility and the read-only text
     * views with the opposite. For example, VISIBLE shows the edit fields and hides the labels;
     * any value other than GONE hides the labels.
     */
    private void toggleEditContols(int visiblity) {
        int antiVisibility = visiblity == View.GONE ? View.VISIBLE : View.GONE;
        btnDelete.setVisibility(visiblity);
        etTitle.setVisibility(visiblity);
        etTrophyEditWeight.setVisibility(visiblity);
        etTrophyEditComments.setVisibility(visiblity);
        dbTrophyEditHarvestDate.setVisibility(visiblity);

        tvTitle.setVisibility(antiVisibility);
        tvTrophyEditWeight.setVisibility(antiVisibility);
        tvTrophyEditComments.setVisibility(antiVisibility);
        tvTrophyEditHarvestDate.setVisibility(antiVisibility);
    }

    /**
     * Asks for confirmation, then deletes the record by primary key and closes the screen; "No"
     * only dismisses the dialog.
     */
    private View.OnClickListener btnDeleteListener = new View.OnClickListener() {
        public void onClick(View v) {
            try {
                AlertDialog deleteConfirmationDialog = new AlertDialog.Builder(v.getContext())
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setTitle("Delete Trophy")
                        .setMessage("Do you really want to delete this trophy?")
                        .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                DataBaseHelper.getInstance(TrophyEdit.this).delete(new Gamecheck(selectedTrophyID));
                                finish();
                            }
                        })
                        .setNegativeButton("No", null)
                        .show();
            } catch (Exception e) {
                Log.e("TEST", e.getMessage());
            }
        }
    };

    /**
     * Acts as Edit in view mode and Save in edit mode; both branches hide the soft keyboard first.
     */
    private View.OnClickListener btnActionListener = new View.OnClickListener() {
        public void onClick(View v) {
            try {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(etTitle.getWindowToken(), 0);

                // Switching to edit mode only changes visibility and captions; the edit fields
                // already hold the record's values from loadSelectedTrophy.
                if (!getEditMode()) {
                    setEditMode(true);
                    btnAction.setText("Save");
                    btnCancel.setText("Cancel");
                    toggleEditContols(View.VISIBLE);


                } else if (validate(v)) {
                    setEditMode(false);
                    tvTitle.setText(etTitle.getText().toString());
                    tvTrophyEditWeight.setText(etTrophyEditWeight.getText().toString());
                    tvTrophyEditComments.setText(etTrophyEditComments.getText().toString());
                    // java.sql.Date takes years since 1900 and a 0-based month, so picker values
                    // 2024, 5, 14 become Date(124, 5, 14), which is June 14, 2024.
                    Date selectedDate = new Date(dbTrophyEditHarvestDate.getYear() - 1900,
                            dbTrophyEditHarvestDate.getMonth(),
                            dbTrophyEditHarvestDate.getDayOfMonth());
                    tvTrophyEditHarvestDate.setText(DateFormat.format("MM/dd/yyyy", selectedDate));

                    // The object is refreshed before the form values are copied in, so whatever
                    // refresh fills in is kept for fields the form does not set.
                    Gamecheck trophy = new Gamecheck(selectedTrophyID);
                    DataBaseHelper.getInstance(TrophyEdit.this).refresh(trophy);
                    trophy.setType(trophyType);
                    trophy.setTitle(etTitle.getText().toString());
                    trophy.setExtraValue1(etTrophyEditWeight.getText().toString());
                    trophy.setComments(etTrophyEditComments.getText().toString());
                    trophy.setDate(selectedDate);

                    // A record with no primary key after refresh is new; it gets confirmation
                    // "N/A", which displayGameCheckStatus shows as Skipped unless the record
                    // reports incomplete.
                    if (trophy.getPk() == null) {
                        trophy.setConfirmationNumber("N/A");
                    }
                    // Keeps the image that is already shown unless a new one was chosen; after the
                    // delete-image dialog both are null and the saved image becomes null.
                    if (newImage != null) {
                        trophy.setImageData(newImage);
                    } else {
                        trophy.setImageData(initialImage);
                    }
                    DataBaseHelper.getInstance(TrophyEdit.this).saveOrUpdate(trophy);

                    // Reads the key back after saving so the reload below and any later save
                    // target the same row, and a new record stops being treated as new.
                    selectedTrophyID = trophy.getPk();

                    // Reloading from the database leaves edit mode, hides the edit fields and
                    // refreshes the game check row, so the screen shows exactly what was stored.
                    initialImage = loadSelectedTrophy();
                    loadImage();
                    btnAction.setText("Edit");
                    btnCancel.setText("Trophy Case");
                    toggleEditContols(View.GONE);
                }
            } catch (Exception e) {
                Log.e("TEST", e.getMessage());
            }
        }
    };

    /**
     * The caption decides the action: "Cancel" discards the edits by reloading the record, while
     * "Trophy Case" or "Exit" closes the screen.
     */
    private View.OnClickListener btnCancelListener = new View.OnClickListener() {
        public void onClick(View v) {
            try {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(etTitle.getWindowToken(), 0);

                if (btnCancel.getText().toString().equalsIgnoreCase("Cancel")) {
                    // Drops the pending photo before reloading so the stored image is shown again.
                    newImage = null;
                    setEditMode(false);
                    btnAction.setText("Edit");
                    btnCancel.setText("Trophy Case");
                    initialImage = loadSelectedTrophy();
                    loadImage();
                } else if (btnCancel.getText().toString().equalsIgnoreCase("Trophy Case") ||
                        btnCancel.getText().toString().equalsIgnoreCase("Exit")) {
                    finish();
                }
            } catch (Exception e) {
                Log.e("TROPHYEDIT", e.getMessage());
            }
        }
    };

    /**
     * In edit mode a long press offers to remove the photo. Returning false in view mode leaves
     * the long press unconsumed, so the normal click handler still opens the photo viewer.
     */
    private View.OnLongClickListener ibTrophyImageLongClickListener = new View.OnLongClickListener() {
        public boolean onLongClick(View v) {
            boolean handled;
            if (getEditMode()) {
                new AlertDialog.Builder(v.getContext())
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setTitle("Delete Image")
                        .setMessage("Do you really want to delete this image?")
                        .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                newImage = null;
                                // Clearing both byte arrays makes loadImage show the add-photo
                                // placeholder, and the next save stores no image.
                                initialImage = null;
                                loadImage();
                            }
                        })
                        .setNegativeButton("No", null)
                        .show();
                handled = true;
            } else {
                handled = false;
            }
            return handled;
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent imageReturnedIntent) {
        super.onActivityResult(requestCode, resultCode, imageReturnedIntent);

        switch (requestCode) {
            case ACTIVITY_SELECT_IMAGE:
                if (resultCode == Activity.RESULT_OK) {
                    Uri selectedImage = imageReturnedIntent.getData();
                    // getPath can return null; decodeFile then returns null and the user sees the
                    // error message instead of a crash.
                    String path = getPath(selectedImage);
                    // A 3264-pixel-wide picture gets inSampleSize 4 from scaledOptions and decodes
                    // about 816 wide before being scaled to exactly 800.
                    Bitmap bSelectedImage = BitmapFactory.decodeFile(path, scaledOptions(path, 800));
                    if (bSelectedImage == null) {
                        error(this, "The selected image could not be loaded.");
                        break;
                    }

                    ibTrophyImage.setImageBitmap(bSelectedImage);
                    ibTrophyImage.setBackgroundColor(getResources().getColor(R.color.backgroundgray));
                    // Stored bytes are a JPEG at quality 70, scaled to 800 pixels wide; this is
                    // what a later save writes.
                    newImage = getResizedJPEGFromBitmap(bSelectedImage, 800, 70);
                }
                break;

            case ACTIVITY_TAKE_PHOTO:
                if (resultCode == Activity.RESULT_OK) {
                    // The camera app wrote its full-size image to the file created in
                    // createImageFile, whose path may have been restored from the saved state.
                    File f = new File(mCurrentPhotoPath);
                    ContentResolver cr = getContentResolver();
                    Bitmap bSelectedImage;

                    try (InputStream in = cr.openInputStream(Uri.fromFile(f))) {
                        bSelectedImage = BitmapFactory.decodeStream(in, null, scaledOptions(mCurrentPhotoPath, 800));
                        // The temp file is deleted once decoded; only the re-encoded bytes in
                        // newImage are kept.
                        f.delete();
                        if (bSelectedImage == null) {
                            error(this, "The photo could not be loaded.");
                            // Breaking here leaves the switch and still closes the stream through
                            // try-with-resources.
                            break;
                        }

                        ibTrophyImage.setImageBitmap(bSelectedImage);
                        ibTrophyImage.setBackgroundColor(getResources().getColor(R.color.backgroundgray));
                        newImage = getResizedJPEGFromBitmap(bSelectedImage, 800, 70);
                    } catch (FileNotFoundException e) {
                        Log.e(getClass().getName(), "Error creating photo", e);
                    } catch (IOException e) {
                        Log.e(getClass().getName(), "Error creating photo", e);
                    }
                }
                break;
        }
    }

    /**
     * In edit mode, picks a new photo source; in view mode, opens ViewPhoto with the stored image,
     * if there is one.
     */
    private View.OnClickListener ibTrophyImageClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            try {
                if (getEditMode()) {
                    // Devices without a camera skip the source dialog and go straight to the
                    // gallery picker.
                    if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
                        //Display dialog to ask to take new photo or Get from gallery
                        new AlertDialog.Builder(TrophyEdit.this)
                                .setMessage("Please select image source")
                                .setPositiveButton("Take Photo", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        dialog.dismiss();
                                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                                        imm.hideSoftInputFromWindow(etTitle.getWindowToken(), 0);
                                        Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

                                        try {
                                            // EXTRA_OUTPUT makes the camera app write the full
                                            // image to the temp file rather than return a
                                            // thumbnail; createImageFile also records that path
                                            // for onActivityResult.
                                            i.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(createImageFile()));
                                            startActivityForResult(i, ACTIVITY_TAKE_PHOTO);
                                        } catch (IOException e) {
                                            Log.e(getClass().getName(), "Error creating photo", e);
                                        }
                                    }
                                })
                                .setNegativeButton("Gallery", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        dialog.dismiss();
                                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                                        imm.hideSoftInputFromWindow(etTitle.getWindowToken(), 0);
                                        Intent i = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                                        startActivityForResult(i, ACTIVITY_SELECT_IMAGE);
                                    }
                                })
                                .show();


                    } else {
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(etTitle.getWindowToken(), 0);
                        Intent i = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

                        startActivityForResult(i, ACTIVITY_SELECT_IMAGE);
                    }
                } else {
                    // Reads the image bytes freshly from the database, so the viewer never shows
                    // an unsaved newImage.
                    Gamecheck trophy = new Gamecheck(selectedTrophyID);
                    DataBaseHelper.getInstance(TrophyEdit.this).refresh(trophy);

                    if (trophy.getImageData() != null) {
                        Intent myIntent = new Intent(TrophyEdit.this, ViewPhoto.class);
                        myIntent.putExtra(getString(R.string.PackagePrefix) + "photobytes", trophy.getImageData());
                        startActivity(myIntent);
                    }
                }
            } catch (Exception e) {
                Log.e("TROPHYEDIT", e.getMessage());
            }
        }
    };

    /**
     * Creates an empty JPEG file in a hidden ".temp" folder under external storage and records its
     * path. createTempFile inserts generated characters between the prefix and suffix, so each
     * capture gets a distinct name.
     */
    private File createImageFile()
            throws IOException {

        File storageDir = Environment.getExternalStorageDirectory();
        if (!storageDir.exists()) {
            storageDir.mkdir();
        }
        File tempDir = new File(storageDir.getAbsolutePath() + "/.temp/");
        if (!tempDir.exists()) {
            tempDir.mkdir();
        }

        File image = File.createTempFile(JPEG_FILE_PREFIX, JPEG_FILE_SUFFIX, tempDir);
        mCurrentPhotoPath = image.getAbsolutePath();

        return image;
    }

    /**
     * Maps a MediaStore content URI to a file path through the DATA column; it returns null when
     * the query gives no cursor, the column is missing or no row exists.
     */
    private String getPath(Uri uri) {
        String[] projection = {MediaStore.Images.Media.DATA};
        Cursor cursor = managedQuery(uri, projection, null, null, null);
        int column_index = cursor == null ? -1 : cursor
                .getColumnIndex(MediaStore.Images.Media.DATA);
        if (column_index < 0 || !cursor.moveToFirst()) {
            return null;
        }
        return cursor.getString(column_index);
    }

    /** Options that decode the picture at path no less than newWidth wide, rather than at full size. */
    private BitmapFactory.Options scaledOptions(String path, int newWidth) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the dimensions. Integer division gives, for example, 2000 /
        // 800 = 2, while any width under 1600 (or a failed read, which leaves outWidth at -1)
        // gives 1.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = Math.max(1, options.outWidth / newWidth);
        options.inJustDecodeBounds = false;
        return options;
    }

    /**
     * Scales both axes by newWidth / width to keep the aspect ratio, then compresses to JPEG. For
     * example, 1632x1224 scales by about 0.49 to 800x600; a narrower input is enlarged to 800.
     */
    private byte[] getResizedJPEGFromBitmap(Bitmap bm, int newWidth, int quality) {
        int width = bm.getWidth();
        int height = bm.getHeight();

        float scaleWidth = ((float) newWidth) / width;
        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleWidth);
        Bitmap resizedBitmap = Bitmap.createBitmap(bm, 0, 0, width,
                height, matrix, false);

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        resizedBitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
        return baos.toByteArray();
    }

    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Only the title is required; an empty title shows "Please enter Title." and returns false.
     */
    private boolean validate(View v) {
        boolean valid = true;
        final String ENTER_THE_FOLLOWING_TEXT = "Please enter ";

        if (this.etTitle.getText() == null || !(this.etTitle.getText().toString().length() > 0)) {
            valid = false;
            error(v.getContext(), ENTER_THE_FOLLOWING_TEXT + "Title.");
        }

        return valid;
    }

    /**
     * For game-check types, shows the status and sets a click handler whose action depends on that
     * status; for other types, hides the row. The handler keeps the trophy object it was given.
     */
    private void showGameCheckButton(final Gamecheck trophy) {
        if (Gamecheck.isGameCheckType(trophy.getType())) {
            displayGameCheckStatus(trophy);
            btnGameCheck.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Incomplete game check: a dialog offers to finish it in
                    // GameCheckSelectHunter, mark it done as "N/A", or cancel.
                    if (trophy.isIncomplete()) {

                        final Dialog dialog = new Dialog(v.getContext());
                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dialog.setContentView(R.layout.trophygamecheckdialog);

                        Button btnCompleteGameCheck = (Button) dialog.findViewById(R.id.completeGameCheck);
                        // if button is clicked, close the custom dialog
                        btnCompleteGameCheck.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                dialog.dismiss();

                                Intent myIntent = new Intent(TrophyEdit.this, GameCheckSelectHunter.class);
                                // putExtra accepts the Gamecheck object, which means the class is
                                // Serializable or Parcelable.
                                myIntent.putExtra(getString(R.string.PackagePrefix) + "gamecheck", trophy);
                                startActivity(myIntent);
                            }
                        });

                        Button btnMarkGameCheckComplete = (Button) dialog.findViewById(R.id.markGameCheckComplete);
                        btnMarkGameCheckComplete.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                dialog.dismiss();
                                // Re-reads the record by primary key, sets confirmation "N/A" and
                                // saves it, then redraws the status, which becomes Skipped unless
                                // the record still reports incomplete.
                                Gamecheck gamecheck = new Gamecheck(trophy.getPk());
                                DataBaseHelper.getInstance(TrophyEdit.this).refresh(gamecheck);
                                gamecheck.setConfirmationNumber("N/A");
                                DataBaseHelper.getInstance(TrophyEdit.this).saveOrUpdate(gamecheck);
                                displayGameCheckStatus(gamecheck);
                            }
                        });

                        Button btnCancel = (Button) dialog.findViewById(R.id.cancel);
                        // if button is clicked, close the custom dialog
                        btnCancel.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                dialog.dismiss();
                            }
                        });

                        dialog.show();

                    } else if (!"N/A".equalsIgnoreCase(trophy.getConfirmationNumber())) {
                        try {
                            Intent myIntent = new Intent(TrophyEdit.this, GameCheckReview.class);
                            myIntent.putExtra(getString(R.string.PackagePrefix) + "gamecheck", trophy);
                            myIntent.putExtra(getString(R.string.PackagePrefix) + "wentFromTrophy", Boolean.TRUE);
                            startActivity(myIntent);
                        } catch (Exception e) {
                            Log.e("Exception in main list view ", e.getMessage());
                        }
                    }
                }
            });
            btnGameCheck.setVisibility(View.VISIBLE);
        } else {
            btnGameCheck.setVisibility(View.GONE);
        }
    }

    /**
     * Picks one of three states, checking incomplete first: red "Incomplete >>", blue "Skipped"
     * for an "N/A" confirmation, and green "Complete >>" otherwise. Clickable is reset to true on
     * each call, so only the Skipped state disables the row.
     */
    private void displayGameCheckStatus(Gamecheck trophy) {
        String status = "Complete >>";
        int color = Color.GREEN;
        btnGameCheck.setClickable(true);
        if (trophy.isIncomplete()) {
            status = "Incomplete >>";
            color = Color.RED;
        } else if ("N/A".equalsIgnoreCase(trophy.getConfirmationNumber())) {
            status = "Skipped";
            color = Color.BLUE;
            btnGameCheck.setClickable(false);
        }
        TextView tvGameCheckStatus = (TextView) findViewById(R.id.tvGameCheckStatus);
        tvGameCheckStatus.setText(status);
        tvGameCheckStatus.setTextColor(color);
    }
}
