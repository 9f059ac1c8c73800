/*
 * Holds one ad slot's fields as read from the ad list and turns its image address into a Bitmap.
 * loadImage decodes the copy cached in the activity's private files unless the ad was marked
 * updated or no copy exists. forceLoadImage downloads through WebAccess.fetch, overwrites that
 * copy and decodes it into bm. slotid and imgurl must be set before either call, since they name
 * the cached file and the download.
 */
package com.sytera.webaccess;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;

/**
 * One ad slot as the ad server lists it. Its image is cached in the activity's private files
 * under the slotid.
 */
public class DynamicAdData {
    public int updatetime;
    public String slotid;
    public String adurl;
    public String imgurl;
    public boolean hd;
    public float x;
    public float y;
    /**
     * Stays null while no image could be had; the callers then fall back.
     */
    public Bitmap bm;

    /**
     * Used only to resolve slotid to a file in the app's private files directory.
     */
    private Activity activity;
    // An ad is active unless told otherwise, as the database upgrade keeps old rows active.
    private boolean active = true;
    private boolean updated = false;

    public DynamicAdData(Activity activity) {
        this.activity = activity;
    }

    public boolean getActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public void setUpdated(boolean updated) {
        this.updated = updated;
    }

    /**
     * Downloads the image when the ad was updated or nothing is cached yet, else decodes the
     * cached one.
     */
    public void loadImage() {
        File cached = activity.getFileStreamPath(slotid);
        if (updated || !cached.exists())
            forceLoadImage();
        else
            bm = BitmapFactory.decodeFile(cached.getPath());
    }

    /**
     * Downloads the image whatever is cached, stores it and decodes it.
     */
    public void forceLoadImage() {
        try {
            byte[] image = WebAccess.fetch(imgurl, null);
            File cached = activity.getFileStreamPath(slotid);
            FileOutputStream out = new FileOutputStream(cached);
            out.write(image);
            out.close();
            bm = BitmapFactory.decodeFile(cached.getPath());
        } catch (Exception e) {
            Log.v("DynamicAdData", "no image for " + slotid + ": " + e);
        }
    }
}
