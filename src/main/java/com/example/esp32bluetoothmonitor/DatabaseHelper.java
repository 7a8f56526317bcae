/*
 * Keeps the app's server configuration in one SQLite table in config.db, meant to hold a single
 * row. saveConfig updates the first row found or inserts one when the table is empty, and
 * getConfig returns a cursor over every row for the caller to read and close.
 */
package com.example.esp32bluetoothmonitor;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper {
    private static final int DATABASE_VERSION = 2;
    private static final String DATABASE_NAME = "config.db";
    public static final String TABLE_NAME = "tblconfig";

    public static final String COLUMN_ID = "id";
    public static final String COLUMN_SERVER = "server_name";
    public static final String COLUMN_USERNAME = "username";
    public static final String COLUMN_API_KEY = "api_key";

    private static final String TABLE_CREATE =
            "CREATE TABLE " + TABLE_NAME + " (" +
                    COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    COLUMN_SERVER + " TEXT, " +
                    COLUMN_USERNAME + " TEXT, " +
                    COLUMN_API_KEY + " TEXT);";

    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(TABLE_CREATE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version change drops the table and recreates it empty, so a saved configuration is
        // discarded on upgrade.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
        onCreate(db);
    }

    public void saveConfig(String server, String user, String apiKey) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put(COLUMN_SERVER, server);
        cv.put(COLUMN_USERNAME, user);
        cv.put(COLUMN_API_KEY, apiKey);

        // Updates the existing row if there is one,
        // or inserts a new one if the table is empty.
        Cursor c = db.query(TABLE_NAME, null, null, null, null, null, null);
        if (c.moveToFirst()) {
            // Column 0 is id, the first column in TABLE_CREATE, so the first row's id picks the
            // row to overwrite and the table keeps one row while only this method writes to it.
            db.update(TABLE_NAME, cv, COLUMN_ID + "=?", new String[]{String.valueOf(c.getInt(0))});
        } else {
            db.insert(TABLE_NAME, null, cv);
        }
        c.close();
        db.close();
    }

    public Cursor getConfig() {
        SQLiteDatabase db = getReadableDatabase();
        // A null selection returns all rows; ConfigActivity reads only the first.
        return db.query(TABLE_NAME, null, null, null, null, null, null);
    }
}
