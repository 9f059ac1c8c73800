/*
 * Holds package ids of apps and sends the user to the store details page for a given package id.
 * Both openStore overloads build the same view intent and quietly drop the request when no
 * installed app can handle it. They differ only in whether the caller is an Activity or a plain
 * Context.
 */
package com.sytera.games;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class MoreGames {

    /**
     * Fixed package ids, in the same form that openStore expects as thePackage.
     */
    public static final String TOP_TRUCK_FREE = "com.sytera.toptruckfree";
    public static final String TOP_TRUCK = "com.sytera.toptruck";
    public static final String SHERWOOD_SHOOTER = "com.sytera.sherwoodshooter";
    public static final String CLOWNING_AROUND_WALLPAPER = "com.sytera.clowningaroundwallpaper";
    public static final String BIKEMANIA_FREE = "com.sytera.bikemaniafree";
    public static final String BIKEMANIA = "com.sytera.bikemania";
    public static final String ANGRY_GRAN = "com.sytera.angrygran";
    public static final String CLOWNING_AROUND_FREE = "com.sytera.clowningaroundfree";
    public static final String ZOMBIE_DEFENSE = "com.sytera.zombiedefense";
    public static final String MAFIA_SHOOTOUT = "com.sytera.mafiashootout";
    public static final String WARZONE_GETAWAY = "com.sytera.warzonegetaway";
    public static final String STICKMAN_STUNTS = "com.sytera.stickmanstunts";
    public static final String MENTAL_MOUSE = "com.sytera.mentalmouse";
    public static final String CLOWNING_AROUND = "com.sytera.clowningaround";
    public static final String ZOMBIE_WARRIOR_MAN = "com.rennoren.zombiewarriorman";
    public static final String WHACK_YOUR_TEACHER = "com.rennoren.dontwhackyourteacher";

    public static void openStore(final Activity theContext, String thePackage) {

        // The market scheme opens the store app's details page. If no app handles it,
        // nothing opens.
        Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + thePackage));
        try {
            theContext.startActivity(myIntent);
        } catch (ActivityNotFoundException e) {
        }
    }


    /**
     * Overload for callers that hold only a Context, as BigAd does. Starting an activity from
     * outside an activity needs the new-task flag; without it, Android throws instead of opening
     * the store.
     */
    public static void openStore(final Context theContext, String thePackage) {

        Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + thePackage));
        myIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            theContext.startActivity(myIntent);
        } catch (ActivityNotFoundException e) {
        }
    }
}
