/*
 * A single SQLite helper for "dgif.db" at schema version 1, which builds the database on first
 * creation by running each line of the asset "dbdump.sql" as a statement. saveOrUpdate, refresh
 * and delete work on any DbObject through its table name, its content values and a "pk" column.
 * reloadCountiesZones downloads counties through CountyZoneParser, then replaces the county and
 * zone tables inside one transaction.
 */
package com.velderia.huntfishar.data;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.velderia.huntfishar.object.County;
import com.velderia.huntfishar.object.DbObject;
import com.velderia.huntfishar.object.Zone;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.List;

import org.json.JSONException;

public class DataBaseHelper extends SQLiteOpenHelper {

    private Context             myContext;

    private static volatile DataBaseHelper mInstance;

    /**
     * Double-checked locking on a volatile field creates the instance once. It keeps the
     * application context rather than the caller's context.
     */
    public static DataBaseHelper getInstance(Context aContext) {
        if (mInstance == null) {
            synchronized (DataBaseHelper.class) {
                if (mInstance == null) {
                    mInstance = new DataBaseHelper(aContext.getApplicationContext());
                }
            }
        }
        return mInstance;
    }

    /**
     * Constructor Takes and keeps a reference of the passed context in order to
     * access to the application assets and resources.
     *
     * @param context
     */
    private DataBaseHelper(Context context) {
        this(context, "dgif.db", null, 1);
    }

    private DataBaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
        this.myContext = context;
    }


    @Override
    public void onCreate(SQLiteDatabase db)
    {
        // Each line of the dump must hold one complete SQL statement, because lines are executed
        // one at a time; an IOException is rethrown unchecked, which aborts database creation.
        try (InputStream mInput = myContext.getAssets().open("dbdump.sql");
             BufferedReader myInput = new BufferedReader(new InputStreamReader(mInput)))
        {
            String query;
            while ((query = myInput.readLine()) != null)
            {
                db.execSQL(query);
            }
        } catch (IOException e)
        {
            throw new RuntimeException(e);
        }
    }

    // Upgrading database
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
    }

    public void saveOrUpdate(DbObject dbObj) {
        SQLiteDatabase db = getWritableDatabase();
        saveOrUpdate(db, dbObj);
    }

    /**
     * A null pk means the object is new, so it is inserted and the row id returned by insert (-1
     * on error) is written back as its pk; any other pk updates the matching row.
     */
    private void saveOrUpdate(SQLiteDatabase db, DbObject dbObj) {
        if (dbObj.getPk() == null) {
            dbObj.setPk(db.insert(dbObj.getTable(), null, dbObj.getContentValues()));
        } else {
            db.update(dbObj.getTable(), dbObj.getContentValues(), "pk=?", new String[] {dbObj.getPk().toString()});
        }
    }

    /**
     * Does nothing for an unsaved object with a null pk, and leaves the object unchanged when no
     * row matches its pk.
     */
    public void refresh(DbObject dbObj) {
        if (dbObj.getPk() != null) {
            SQLiteDatabase db = getWritableDatabase();
            Cursor cursor = null;
            try {
                cursor = db.query(dbObj.getTable(), null, "pk=?", new String[] {dbObj.getPk().toString()}, null, null, null);
                if (cursor.moveToNext()) {
                    dbObj.initFromCursor(cursor);
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
    }

    public void delete(DbObject dbObj) {
        SQLiteDatabase db = getWritableDatabase();
        // The pk must be non-null, since calling toString on it is needed to build the where
        // argument.
        db.delete(dbObj.getTable(), "pk=?", new String[] {dbObj.getPk().toString()});
    }

    public List<County> reloadCountiesZones(String url) throws JSONException {
        SQLiteDatabase db = getWritableDatabase();
        CountyZoneParser parser = new CountyZoneParser(url);
        // The download happens before the transaction begins, so a network or parse failure leaves
        // the existing tables untouched.
        List<County> counties = parser.retrieveData();
        db.beginTransaction();
        // These instances only supply table names for the deletes, which empty the zone table
        // first and then the county table.
        Zone zone = new Zone();
        db.delete(zone.getTable(), null, null);
        County county = new County();
        db.delete(county.getTable(), null, null);
        for (County c : counties) {
            // Uses the private overload so that every insert runs on this transaction's database
            // handle.
            saveOrUpdate(db,c);
            for (Zone z : c.getZones()) {
                saveOrUpdate(db, z);
            }
        }
        db.setTransactionSuccessful();
        db.endTransaction();
        return counties;
    }
}
