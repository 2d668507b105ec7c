package eu.syvarel.syvarel.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Helper for the local "syvaRel" database, which holds one table, tilt, keyed by id.
 */
public class DatabaseHandler  extends SQLiteOpenHelper{
    // All Static variables
    // Database Version
    private static final int DATABASE_VERSION = 1;

    // Database Name
    private static final String DATABASE_NAME = "syvaRel";

    // Tilts table name
    private static final String TABLE_TILT = "tilt";

    public DatabaseHandler(Context context) {
        // Raising DATABASE_VERSION triggers onUpgrade, which drops the tilt table and every row in
        // it before recreating it.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    // Creating Tables
    @Override
    public void onCreate(SQLiteDatabase db) {

        // The id column is INTEGER PRIMARY KEY, so it aliases the rowid. SQLite gives both the
        // DOUBLE and REAL declarations REAL affinity.
        String CREATE_TILT_TABLE = "CREATE TABLE " + TABLE_TILT + "("
                + "id" + " INTEGER PRIMARY KEY,lat DOUBLE,lon REAL,jan REAL,feb REAL,mar REAL,apr REAL,may REAL,jun REAL,jul REAL,aug REAL,sep REAL,oct REAL,nov REAL,dec REAL,ann REAL"
                + ")";
        db.execSQL(CREATE_TILT_TABLE);
    }

    // Upgrading database
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Drop older table if existed
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_TILT);

        // Create tables again
        onCreate(db);
    }

    // Adding new tilts
    public void addTilt(Tilt tilt) {

        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put("id", tilt.getId());
        values.put("lat", tilt.getLat());
        values.put("lon", tilt.getLon());
        values.put("jan", tilt.getJan());
        values.put("feb", tilt.getFeb());
        values.put("mar", tilt.getMar());
        values.put("apr", tilt.getApr());
        values.put("may", tilt.getMay());
        values.put("jun", tilt.getJun());
        values.put("jul", tilt.getJul());
        values.put("aug", tilt.getAug());
        values.put("sep", tilt.getSep());
        values.put("oct", tilt.getOct());
        values.put("nov", tilt.getNov());
        values.put("dec", tilt.getDec());
        values.put("ann", tilt.getAnn());

        // Inserting Row
        db.insert(TABLE_TILT, null, values);
        // The connection is closed after every insert; the next call reopens it.
        db.close(); // Closing database connection
    }
}
