/*
 * Keeps recorded device locations in a database file of its own, apart from the other helpers, and
 * opens it writable in the constructor. insertNewLocation stores each fix with uploaded set to 0.
 * selectLocationsToBeUploaded reads rows back together with their ids. updateLocation flags one id
 * as uploaded and then deletes every uploaded row. Statements and the table schema are read from
 * asset SQL files by loadAsset, and all calls run on the caller's thread.
 */
package com.calmevex.MobileRapport.database;

import android.content.Context;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.location.Location;
import android.widget.Toast;

import com.calmevex.MobileRapport.model.LocationWithId;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class LocationSQLHelper extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "Location.db";
    private static final int DATABASE_VERSION = 1;
    /**
     * Used by loadAsset and by the toast in onCreate.
     */
    private Context mContext = null;
    private SQLiteDatabase mDatabase = null;

    private SQLiteStatement mStatementInsertLocation = null;
    private SQLiteStatement mStatementUpdateLocation;

    /**
     * getWritableDatabase can run onCreate the first time the file is opened, and onCreate needs
     * mContext, so mContext is assigned before that call. The null check is always true here
     * because the field starts as null.
     */
    public LocationSQLHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        mContext = context;
        if (mDatabase == null) {
            mDatabase = getWritableDatabase();
        }
    }

    /**
     * All six parameters are bound on every call, so the reused statement never keeps values from
     * an earlier location. Each new row starts with uploaded set to 0.
     */
    public void insertNewLocation(Location location) {
        if (mStatementInsertLocation == null) {
            mStatementInsertLocation = mDatabase.compileStatement(loadAsset("sql/statements/insertlocation.sql"));
        }
        mStatementInsertLocation.bindLong(1, location.getTime());                    //Locationtime
        mStatementInsertLocation.bindDouble(2, location.getLatitude());        //Latitude
        mStatementInsertLocation.bindDouble(3, location.getLongitude());    //Longitude
        // The accuracy is a float and is stored through bindDouble.
        mStatementInsertLocation.bindDouble(4, location.getAccuracy());        //Accuracy
        if(location.getProvider() != null) {
            mStatementInsertLocation.bindString(5, location.getProvider());        //Provider
        } else {
            mStatementInsertLocation.bindNull(5);
        }
        mStatementInsertLocation.bindLong(6, 0);                                //Uploaded
        mStatementInsertLocation.executeInsert();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        try {
            db.execSQL(createStringForTable("location"));
        } catch (Exception theException) {
            //Datenbank konnte nicht generiert werden... Sollte nicht der Fall eintreten.
            Toast.makeText(mContext, "Datenbank konnte nicht erstellt werden", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);
        if (!db.isReadOnly()) {
            // Enable foreign key constraints
            db.execSQL("PRAGMA foreign_keys=ON;");
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        //TODO: Aktuell ohne Funktion
    }

    /**
     * Which rows come back depends on selectlocation.sql. If the result has no location_id column,
     * cursorToLocationWithId adds null entries to the list.
     */
    public List<LocationWithId> selectLocationsToBeUploaded() {
        List<LocationWithId> locationList = new ArrayList<>();
        Cursor locations = mDatabase.rawQuery(loadAsset("sql/statements/selectlocation.sql"), null);
        if (locations.moveToFirst()) {
            while (!locations.isAfterLast()) {
                LocationWithId location = cursorToLocationWithId(locations);
                locationList.add(location);
                locations.moveToNext();
            }
        }
        //close cursor to avoid errors
        locations.close();
        return locationList;
    }

    /**
     * Sets the flag on one id, then deletes every row with uploaded=1, so the row just updated is
     * removed right away, together with any rows flagged earlier.
     */
    public void updateLocation(long theLocationId) {
        if(mStatementUpdateLocation == null) {
            mStatementUpdateLocation = mDatabase.compileStatement(loadAsset("sql/statements/updatelocation.sql"));
        }
        mStatementUpdateLocation.bindLong(1, 1); //Flag uploaded setzen
        mStatementUpdateLocation.bindLong(2, theLocationId); //ID zum updaten
        mStatementUpdateLocation.execute();
        //Bestätigte Sätze zeitnah löschen
        mDatabase.delete("location", "uploaded=1", null);
    }

    //region Private
    private String createStringForTable(String theTable) {
        // The schema path is built from the table name, so "location" gives
        // sql/create/location.sql.
        return loadAsset("sql/create/" + theTable + ".sql");
    }

    /**
     * Returns null when the cursor has no location_id column. The other columns are looked up by
     * name without an index check.
     */
    private LocationWithId cursorToLocationWithId(Cursor theLocation) {
        LocationWithId locationWithId = null;
        int locationIndex = theLocation.getColumnIndex("location_id");
        if (locationIndex != -1) {
            Location location = new Location(theLocation.getString(theLocation.getColumnIndex("provider")));
            location.setTime(theLocation.getLong(theLocation.getColumnIndex("locationtime")));
            location.setLatitude(theLocation.getDouble(theLocation.getColumnIndex("latitude")));
            location.setLongitude(theLocation.getDouble(theLocation.getColumnIndex("longitude")));
            location.setAccuracy(theLocation.getFloat(theLocation.getColumnIndex("accuracy")));
            locationWithId = new LocationWithId(location, theLocation.getLong(locationIndex));
        }
        return locationWithId;
    }

    /**
     * Lines are joined without separators, so the asset's SQL must stay valid once its line breaks
     * are gone. When the asset cannot be read, the stack trace is printed and null is returned.
     */
    private String loadAsset(String theAssetName) {
        try {
            AssetManager assetManager = mContext.getAssets();
            InputStream ims = assetManager.open(theAssetName);
            BufferedReader r = new BufferedReader(new InputStreamReader(ims));
            try {
                StringBuilder total = new StringBuilder();
                String line;
                while ((line = r.readLine()) != null) {
                    total.append(line);
                }

                return total.toString();
            } finally {
                r.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }
    //endregion
}
