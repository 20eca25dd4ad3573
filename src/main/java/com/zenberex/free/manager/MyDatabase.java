/*
 * Stores audio entries in one SQLite table, tbl_audio in database.db, at schema version 1. The
 * table is created on first open, and each method gets the writable database and runs a single
 * insert, update, delete or select; every column except the autoincrement id is TEXT, so favorite
 * is kept as a string. The public COL_ names match the column names in the create statement.
 */
package com.zenberex.free.manager;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class MyDatabase extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "database.db";
    private static final String TABLE_NAME = "tbl_audio";

    /**
     * ContentValues keys must match these names exactly; COL_1 is the autoincrement key, so
     * insertData leaves it out and SQLite assigns it.
     */
    public static final String COL_1 = "id";
    public static final String COL_2 = "state";
    public static final String COL_3 = "name";
    public static final String COL_4 = "number";
    public static final String COL_5 = "time";
    public static final String COL_6 = "des";
    public static final String COL_7 = "path";
    public static final String COL_8 = "favorite";

    public MyDatabase(Context context) {
        super(context, DATABASE_NAME, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("create table " + TABLE_NAME + " (" +
                "id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "state TEXT, " +
                "name TEXT, " +
                "number TEXT, " +
                "time TEXT, " +
                "des TEXT, " +
                "path TEXT, " +
                "favorite TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version change drops the table and recreates it empty, so all stored rows are lost.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
        onCreate(db);
    }

    public boolean insertData(String state, String name, String number, String time, String des, String path, String favorite) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put(COL_2, state);
        contentValues.put(COL_3, name);
        contentValues.put(COL_4, number);
        contentValues.put(COL_5, time);
        contentValues.put(COL_6, des);
        contentValues.put(COL_7, path);
        contentValues.put(COL_8, favorite);

        // insert returns the new row id, or -1 on error, so false means nothing was stored.
        long result = db.insert(TABLE_NAME, null, contentValues);
        if (result == -1) {
            return false;
        } else {
            return true;
        }
    }

    public boolean updateData(String id, String state, String name, String number, String time, String des, String path, String favorite) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        // The id is also written into the row, with the same value the where clause matches.
        contentValues.put(COL_1, id);
        contentValues.put(COL_2, state);
        contentValues.put(COL_3, name);
        contentValues.put(COL_4, number);
        contentValues.put(COL_5, time);
        contentValues.put(COL_6, des);
        contentValues.put(COL_7, path);
        contentValues.put(COL_8, favorite);
        // The id is bound as a selection argument rather than joined into the SQL text.
        long result = db.update(TABLE_NAME, contentValues, "id=?", new String[]{id});
        if (result == -1) {
            return false;
        } else {
            return true;
        }

    }

    public boolean deleteData(String id) {
        SQLiteDatabase db = this.getWritableDatabase();
        long result = db.delete(TABLE_NAME, "id=?", new String[]{id});
        if (result == -1) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Returns every row with no ORDER BY, so SQLite decides the order; the caller owns the cursor
     * and must close it.
     */
    public Cursor getAllData() {
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor res = db.rawQuery("SELECT * FROM " + TABLE_NAME, null);
        return res;
    }

    public SQLiteDatabase getSQL() {
        SQLiteDatabase db = this.getWritableDatabase();
        return db;
    }
}
