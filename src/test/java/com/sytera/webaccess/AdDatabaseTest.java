/*
 * Robolectric tests of AdDatabase. Adding by slotid inserts or overwrites, and deleteAllAds
 * empties the table. A version-1 database without an active flag is upgraded so that its old rows
 * come back active.
 */
package com.sytera.webaccess;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdDatabaseTest {

    /**
     * Created but not taken through its lifecycle; only its context is needed for the database and
     * files.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).get();

    private DynamicAdData ad(String slotid, String adurl, boolean active) {
        DynamicAdData ad = new DynamicAdData(activity);
        ad.slotid = slotid;
        ad.adurl = adurl;
        ad.setActive(active);
        return ad;
    }

    @Test
    public void addAdInsertsOrUpdatesBySlotidAndDeleteAllEmpties() {
        AdDatabase database = new AdDatabase(activity);
        database.addAd(ad("title0", "com.first", true));
        database.addAd(ad("BIGAD1", "com.big", true));
        // A second title0 replaces the first rather than adding a row, so two ads remain, with
        // title0 still first and carrying the new link and flag.
        database.addAd(ad("title0", "com.second", false));
        List<DynamicAdData> ads = database.getAds(activity);
        assertEquals(2, ads.size());
        assertEquals("title0", ads.get(0).slotid);
        assertEquals("com.second", ads.get(0).adurl);
        assertFalse(ads.get(0).getActive());
        assertTrue(ads.get(1).getActive());

        database.deleteAllAds();
        assertEquals(0, database.getAds(activity).size());
    }

    @Test
    public void versionOneDatabaseGainsActiveRows() {
        // Creates the DynamicAds file at version 1 with a Levels table that has no active column,
        // plus one row holding only a slotid and link.
        new SQLiteOpenHelper(activity, "DynamicAds", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE Levels (updatetime INTEGER, slotid TEXT, adurl TEXT, imgurl TEXT, hd TINYINT(1), x FLOAT, y FLOAT)");
                db.execSQL("INSERT INTO Levels (slotid, adurl) VALUES ('title0', 'com.old')");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        }.getWritableDatabase().close();

        // Opening the file through AdDatabase must run its upgrade; the old row keeps its link and
        // reads as active.
        List<DynamicAdData> ads = new AdDatabase(activity).getAds(activity);
        assertEquals("com.old", ads.get(0).adurl);
        assertTrue(ads.get(0).getActive());
    }
}
