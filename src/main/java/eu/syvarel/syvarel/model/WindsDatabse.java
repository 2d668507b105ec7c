package eu.syvarel.syvarel.model;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.readystatesoftware.sqliteasset.SQLiteAssetHelper;

import java.util.ArrayList;

/**
 * Reads the solar table in solar.db. Both queries select rows inside the same inclusive lat/lon
 * box.
 */
public class WindsDatabse extends SQLiteAssetHelper {
    // Database Version
    private static final int DATABASE_VERSION = 1;

    private static final String DATABASE_NAME = "solar.db";


    public WindsDatabse(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     @String minLat : minimum latitude
     @String maxLat : maximum latitude
     @String minLon : minimum longitude
     @String maxLon : maximum longitude
     */
    public ArrayList<Wind> getWinds(String minLat, String maxLat, String minLon, String maxLon) {
        ArrayList<Wind> winds = new ArrayList<>();
        // a null bound never matches any row
        if (minLat == null || maxLat == null || minLon == null || maxLon == null) {
            // A null bound returns an empty list without opening the database.
            return winds;
        }
        // Select All Query
        String selectQuery = "SELECT  radiation,temperature FROM solar WHERE lat >= ? AND lat <= ? AND lon >= ? AND lon <= ?";

        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, new String[]{minLat, maxLat, minLon, maxLon});

        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {
                // Column 0 is radiation and column 1 is temperature, passed in that order to the
                // two-argument Wind constructor. Both are read as float.
                winds.add(new Wind(cursor.getFloat(0), cursor.getFloat(1)));
            } while (cursor.moveToNext());
        }

        cursor.close();

        // return wind list
        return winds;
    }

    /**
     @String minLat : minimum latitude
     @String maxLat : maximum latitude
     @String minLon : minimum longitude
     @String maxLon : maximum longitude
     */
    public ArrayList<Wind> getWindEnergy(String minLat, String maxLat, String minLon, String maxLon) {
        ArrayList<Wind> winds = new ArrayList<>();
        // a null bound never matches any row
        if (minLat == null || maxLat == null || minLon == null || maxLon == null) {
            // A null bound returns an empty list without opening the database.
            return winds;
        }
        // Select All Query
        String selectQuery = "SELECT  wind, lat, lon FROM solar WHERE lat >= ? AND lat <= ? AND lon >= ? AND lon <= ?";

        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, new String[]{minLat, maxLat, minLon, maxLon});

        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {
                // Column order wind, lat, lon must match the three-argument Wind constructor. All
                // three are read as float.
                winds.add(new Wind(cursor.getFloat(0), cursor.getFloat(1), cursor.getFloat(2)));
            } while (cursor.moveToNext());
        }

        cursor.close();

        // return wind list
        return winds;
    }
}
