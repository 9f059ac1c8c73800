/*
 * Keeps a local SQLite table of ad slots, each row holding an update time, slot id, target, image
 * address, HD flag, x/y position and active flag. addAd writes a DynamicAdData into the table,
 * inserting when its slot id is new and updating the existing row otherwise, so it keeps one row
 * per slot id. getAds reads every row back into fresh DynamicAdData objects tied to an activity,
 * and deleteAllAds empties the table. Schema version 2 added the active column, which onUpgrade
 * adds to older databases.
 */
package com.sytera.webaccess;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;

public class AdDatabase extends SQLiteOpenHelper {
    private static String DATABASE_NAME = "DynamicAds";
    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade on existing databases; version 2 is the
     * schema that includes the active column.
     */
    private static final int DATABASE_VERSION = 2;

    public static final String TABLE_NAME = "Levels";

    /**
     * Schema for fresh installs already contains active, so onCreate needs no migration step. Its
     * column order matches TABLE_COLUMNS, whose indexes the rest of the class uses.
     */
    private static final String TABLE_CREATE =
            "CREATE TABLE " + TABLE_NAME + " (" +
                    "updatetime INTEGER, " +
                    "slotid TEXT, " +
                    "adurl TEXT," +
                    "imgurl TEXT," +
                    "hd TINYINT(1)," +
                    "x FLOAT," +
                    "y FLOAT," +
                    "active INTEGER" +
                    ");"
            ;
    /**
     * One hour in milliseconds: 1000 × 3600 = 3,600,000.
     */
    public static long promoTime = 1000l * 3600l; //1 hour

    /**
     * Column names in a fixed order, from 0 = updatetime through 7 = active. getAds and addAd
     * address them by index, so reordering this array breaks both.
     */
    public static final String[] TABLE_COLUMNS = new String[]
            {
                    "updatetime",
                    "slotid",
                    "adurl",
                    "imgurl",
                    "hd",
                    "x",
                    "y",
                    "active"
            };


    public AdDatabase(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        sqLiteDatabase.execSQL(TABLE_CREATE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        Log.v("AdDatabase", "old = " + oldVersion);
        Log.v("AdDatabase", "new = " + newVersion);
        // A version 1 table lacks active, and adding it with default 1 keeps every existing ad
        // active. Databases already at version 2 skip this step.
        if (oldVersion < 2) {
            sqLiteDatabase.execSQL("ALTER TABLE " + TABLE_NAME + " ADD COLUMN active INTEGER DEFAULT 1");
        }
    }


    /**
     * Returns one DynamicAdData per row, in whatever order SQLite yields them, with no filtering
     * on active; an empty table gives an empty list. Column indexes are looked up once, before the
     * loop.
     */
    public ArrayList<DynamicAdData> getAds(Activity activity) {
        ArrayList<DynamicAdData> ads = new ArrayList<DynamicAdData>(0);


        SQLiteDatabase db = this.getReadableDatabase();
        Cursor c = db.query(TABLE_NAME, TABLE_COLUMNS, null, null, null, null, null);
        if (c != null) {
            int updatetimeCol = c.getColumnIndex(TABLE_COLUMNS[0]);
            int slotidCol = c.getColumnIndex(TABLE_COLUMNS[1]);
            int adUrlCol = c.getColumnIndex(TABLE_COLUMNS[2]);
            int imgUrlCol = c.getColumnIndex(TABLE_COLUMNS[3]);
            int hdCol = c.getColumnIndex(TABLE_COLUMNS[4]);
            int xCol = c.getColumnIndex(TABLE_COLUMNS[5]);
            int yCol = c.getColumnIndex(TABLE_COLUMNS[6]);
            int activeCol = c.getColumnIndex(TABLE_COLUMNS[7]);

            if (c.moveToFirst()) {
                do {

                    DynamicAdData data = new DynamicAdData(activity);
                    data.updatetime = c.getInt(updatetimeCol);
                    data.slotid = c.getString(slotidCol);
                    data.adurl = c.getString(adUrlCol);
                    data.imgurl = c.getString(imgUrlCol);
                    // Only a stored 1 maps to true; 0 or any other value gives false, matching the
                    // "1"/"0" strings that addAd writes for active.
                    data.hd = c.getInt(hdCol) == 1;
                    data.x = c.getFloat(xCol);
                    data.y = c.getFloat(yCol);
                    data.setActive( c.getInt(activeCol) == 1);
                    ads.add(data);


                }
                while (c.moveToNext());
            }
            c.close();
        }
        return ads;
    }

    /**
     * Upserts by slot id: a lookup counts rows with that id, then either inserts a full row or
     * updates every column except slotid on the matching rows. Example: the first call for slot
     * BIGAD1 inserts a row; a later call for BIGAD1 overwrites that row instead of adding a second
     * one.
     */
    public void addAd(DynamicAdData data) {
        SQLiteDatabase db = this.getReadableDatabase();
        // sqlEscapeString wraps each value in single quotes and doubles any quote inside it, so
        // every value becomes an SQL string literal.
        String query = "SELECT slotid FROM " + TABLE_NAME + " WHERE " + "slotid = " + DatabaseUtils.sqlEscapeString(data.slotid);
        Cursor c = db.rawQuery(query, null);
        if (c.getCount() == 0) {
            db = this.getWritableDatabase();

            // The two branches differ only in the literal written to active: "1" for an active ad
            // and "0" otherwise.
            if (data.getActive())
            {
                // Numbers are also written as quoted strings, and SQLite's column affinity turns
                // them back into INTEGER or REAL values for updatetime, hd, x, y and active.
                query = "INSERT INTO " + TABLE_NAME + "(" +
                        TABLE_COLUMNS[0] + "," + //updatetime
                        TABLE_COLUMNS[1] + "," + //slotid
                        TABLE_COLUMNS[2] + "," + //adurl
                        TABLE_COLUMNS[3] + "," + //imgurl
                        TABLE_COLUMNS[4] + "," + //hd
                        TABLE_COLUMNS[5] + "," + //x
                        TABLE_COLUMNS[6] + "," + //y
                        TABLE_COLUMNS[7] + //active
                        ")" +
                        " VALUES " +
                        "(" + DatabaseUtils.sqlEscapeString("" + data.updatetime) + "," + //updatetime
                        DatabaseUtils.sqlEscapeString("" + data.slotid) + "," + //slotid
                        DatabaseUtils.sqlEscapeString("" + data.adurl) + "," + //adurl
                        DatabaseUtils.sqlEscapeString("" + data.imgurl) + "," + //imgurl
                        DatabaseUtils.sqlEscapeString(data.hd ? "1" : "0") + "," + //hd
                        DatabaseUtils.sqlEscapeString("" + data.x) + "," + //x
                        DatabaseUtils.sqlEscapeString("" + data.y) + "," + //y
                        DatabaseUtils.sqlEscapeString("1") + //active
                        ")";
            }
            else
            {
                query = "INSERT INTO " + TABLE_NAME + "(" +
                        TABLE_COLUMNS[0] + "," + //updatetime
                        TABLE_COLUMNS[1] + "," + //slotid
                        TABLE_COLUMNS[2] + "," + //adurl
                        TABLE_COLUMNS[3] + "," + //imgurl
                        TABLE_COLUMNS[4] + "," + //hd
                        TABLE_COLUMNS[5] + "," + //x
                        TABLE_COLUMNS[6] + "," + //y
                        TABLE_COLUMNS[7] + //active
                        ")" +
                        " VALUES " +
                        "(" + DatabaseUtils.sqlEscapeString("" + data.updatetime) + "," + //updatetime
                        DatabaseUtils.sqlEscapeString("" + data.slotid) + "," + //slotid
                        DatabaseUtils.sqlEscapeString("" + data.adurl) + "," + //adurl
                        DatabaseUtils.sqlEscapeString("" + data.imgurl) + "," + //imgurl
                        DatabaseUtils.sqlEscapeString(data.hd ? "1" : "0") + "," + //hd
                        DatabaseUtils.sqlEscapeString("" + data.x) + "," + //x
                        DatabaseUtils.sqlEscapeString("" + data.y) + "," + //y
                        DatabaseUtils.sqlEscapeString("0") + //active
                        ")";


            }

            db.execSQL(query);
        } else {
            if (data.getActive())
            {
                // slotid is left out of SET and used only in WHERE, so the row keeps its key.
                query = "UPDATE " + TABLE_NAME + " SET " +
                        " " + TABLE_COLUMNS[0] + "=" + DatabaseUtils.sqlEscapeString("" + data.updatetime) +
                        ", " + TABLE_COLUMNS[2] + "=" + DatabaseUtils.sqlEscapeString("" + data.adurl) +
                        ", " + TABLE_COLUMNS[3] + "=" + DatabaseUtils.sqlEscapeString("" + data.imgurl) +
                        ", " + TABLE_COLUMNS[4] + "=" + DatabaseUtils.sqlEscapeString(data.hd ? "1" : "0") +
                        ", " + TABLE_COLUMNS[5] + "=" + DatabaseUtils.sqlEscapeString("" + data.x) +
                        ", " + TABLE_COLUMNS[6] + "=" + DatabaseUtils.sqlEscapeString("" + data.y) +
                        ", " + TABLE_COLUMNS[7] + "=" + DatabaseUtils.sqlEscapeString("1") +
                        " WHERE " + TABLE_COLUMNS[1] + "=" + DatabaseUtils.sqlEscapeString("" + data.slotid);

            }
            else
            {
                query = "UPDATE " + TABLE_NAME + " SET " +
                        " " + TABLE_COLUMNS[0] + "=" + DatabaseUtils.sqlEscapeString("" + data.updatetime) +
                        ", " + TABLE_COLUMNS[2] + "=" + DatabaseUtils.sqlEscapeString("" + data.adurl) +
                        ", " + TABLE_COLUMNS[3] + "=" + DatabaseUtils.sqlEscapeString("" + data.imgurl) +
                        ", " + TABLE_COLUMNS[4] + "=" + DatabaseUtils.sqlEscapeString(data.hd ? "1" : "0") +
                        ", " + TABLE_COLUMNS[5] + "=" + DatabaseUtils.sqlEscapeString("" + data.x) +
                        ", " + TABLE_COLUMNS[6] + "=" + DatabaseUtils.sqlEscapeString("" + data.y) +
                        ", " + TABLE_COLUMNS[7] + "=" + DatabaseUtils.sqlEscapeString("0") +

                        " WHERE " + TABLE_COLUMNS[1] + "=" + DatabaseUtils.sqlEscapeString("" + data.slotid);

            }
            db = this.getWritableDatabase();

            db.execSQL(query);
        }
        // The lookup cursor stays open through the write and is closed only here, on both paths.
        c.close();
    }

    /**
     * Removes every row but keeps the table, so later addAd calls insert fresh rows.
     */
    public void deleteAllAds()
    {
        String query = "DELETE FROM " + TABLE_NAME;

        SQLiteDatabase db = this.getWritableDatabase();

        db.execSQL(query);

    }

}
