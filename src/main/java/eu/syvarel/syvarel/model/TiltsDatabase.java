package eu.syvarel.syvarel.model;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.readystatesoftware.sqliteasset.SQLiteAssetHelper;

import java.util.ArrayList;

/**
 * Prebuilt asset database holding tilt values per location
 */
public class TiltsDatabase extends SQLiteAssetHelper {



    // Database Version
    private static final int DATABASE_VERSION = 1;

    /**
     * Asset database, separate from the "syvaRel" file created by DatabaseHandler.
     */
    private static final String DATABASE_NAME = "syvaRel.db";


    public TiltsDatabase(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     @String minLat : minimum latitude
     @String maxLat : maximum latitude
     @String minLon : minimum longitude
     @String maxLon : maximum longitude
     */
    public ArrayList<Double> getTilts(String minLat, String maxLat, String minLon, String maxLon) {
        ArrayList<Double> tilts = new ArrayList<>();
        // a null bound never matches any row
        if (minLat == null || maxLat == null || minLon == null || maxLon == null) {
            // A null bound returns an empty list without opening the database.
            return tilts;
        }
        // Select All Query
        String selectQuery = "SELECT  ann FROM tilt WHERE lat >= ? AND lat <= ? AND lon >= ? AND lon <= ?";

        SQLiteDatabase db = this.getWritableDatabase();
        // Both bounds are inclusive, so a row lying exactly on the edge of the box is returned.
        Cursor cursor = db.rawQuery(selectQuery, new String[]{minLat, maxLat, minLon, maxLon});

        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {
                // Only the ann column, index 0, is read from each matching row.
                tilts.add(cursor.getDouble(0));
            } while (cursor.moveToNext());
        }

        cursor.close();

        // return tilt list
        return tilts;
    }
}
