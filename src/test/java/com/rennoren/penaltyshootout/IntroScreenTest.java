/*
 * Robolectric tests of IntroScreen against AdServer. serve writes images and ads.properties into a
 * temporary folder, starts the server and sets it as the HTTP proxy, so every plain http request
 * the app makes reaches it. start builds the activity and idles past the splash, and leave
 * destroys it so the next start reopens the database. The AVAds preferences outlive each start
 * within a test, so tests edit their last update value to force or skip a refresh. Helpers read
 * started intents, showing dialogs and the stored ads to check what the app did.
 */
package com.rennoren.penaltyshootout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;

import com.sun.net.httpserver.HttpServer;
import com.sytera.games.MoreGameActivity;
import com.sytera.webaccess.AdDatabase;
import com.sytera.webaccess.DynamicAdData;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboWebSettings;
import org.robolectric.shadows.ShadowDialog;

import adserver.AdServer;

@RunWith(RobolectricTestRunner.class)
public class IntroScreenTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private HttpServer server;
    private ActivityController<IntroScreen> current;
    /**
     * The same preferences file the app uses; it holds last update and PROMO_TIME.
     */
    private final SharedPreferences settings =
            RuntimeEnvironment.getApplication().getSharedPreferences("AVAds", 0);

    /** Serves title0, BIGAD1 and BIGAD2 (with three ads both slots show title0). */
    private void serve(String... lines) throws Exception {
        for (String ad : new String[] {"title0", "BIGAD1", "BIGAD2"})
            Files.copy(Paths.get("stubs/ads", ad + ".png"), ads(ad + ".png"), StandardCopyOption.REPLACE_EXISTING);
        Files.write(ads("ads.properties"), Arrays.asList(lines));
        server = AdServer.start(0, folder.getRoot());
        // The JVM's default proxy selection routes plain http connections to this port, whatever
        // host the app names.
        System.setProperty("http.proxyHost", "localhost");
        System.setProperty("http.proxyPort", "" + server.getAddress().getPort());
    }

    private void serve() throws Exception {
        // Three ads and a promo time of 7200000 ms, which is two hours.
        serve("title0=com.ad.zero", "BIGAD1=com.ad.big1", "BIGAD2=com.ad.big2", "PROMO_TIME=7200000");
    }

    private Path ads(String name) {
        return folder.getRoot().toPath().resolve(name);
    }

    @After
    public void stopServer() {
        // Clearing the proxy keeps later tests from reaching a stopped server.
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        if (server != null)
            server.stop(0);
    }

    /** Starts the app and lets the splash pass. */
    private IntroScreen start() {
        current = Robolectric.buildActivity(IntroScreen.class).setup();
        // Runs the main looper's posted work for four seconds, past the splash delay, so the menu
        // is laid out.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        return current.get();
    }

    /** Leaves the app, which closes its database, before the next start. */
    private void leave() {
        current.pause().stop().destroy();
    }

    private static Intent nextStarted() {
        shadowOf(Looper.getMainLooper()).idle();
        // Takes the oldest started intent off the queue, or null when nothing was started.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private static String slotLink(IntroScreen intro, int slot) {
        ((ViewGroup) intro.findViewById(slot)).getChildAt(0).performClick();
        // Clicking child 0 of the slot view starts the store intent whose data is returned.
        return nextStarted().getDataString();
    }

    /** The showing dialog with this title, or null. */
    private static AlertDialog dialog(String title) {
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog found = null;
        // The list also holds dialogs that were already dismissed, so only showing ones count; the
        // last match wins.
        for (android.app.Dialog dialog : ShadowDialog.getShownDialogs())
            if (dialog.isShowing() && title.equals(shadowOf((AlertDialog) dialog).getTitle()))
                found = (AlertDialog) dialog;
        return found;
    }

    private List<DynamicAdData> cachedAds(IntroScreen intro) {
        // A second AdDatabase on the same activity reads what the refresh stored.
        return new AdDatabase(intro).getAds(intro);
    }

    @Test
    public void splashShowsMenuAfterFourSeconds() {
        IntroScreen intro = Robolectric.buildActivity(IntroScreen.class).setup().get();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, intro.getRequestedOrientation());
        assertNull(intro.findViewById(R.id.playBtn));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertNotNull(intro.findViewById(R.id.playBtn));

        // An activity stopped before the splash ends must not show the menu; restarting and
        // resuming it shows the menu after another four seconds.
        ActivityController<IntroScreen> left = Robolectric.buildActivity(IntroScreen.class).setup().pause().stop();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertNull(left.get().findViewById(R.id.playBtn));
        left.restart().resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertNotNull(left.get().findViewById(R.id.playBtn));
    }

    @Test
    public void refreshStoresTheServersAds() throws Exception {
        serve();
        IntroScreen intro = start();
        List<DynamicAdData> ads = cachedAds(intro);
        assertEquals(3, ads.size());
        for (DynamicAdData ad : ads)
            assertTrue(ad.slotid, intro.getFileStreamPath(ad.slotid).exists());
        assertEquals("com.ad.zero", intro.getAdLink("title0"));
        // PROMO_TIME goes to the preferences as a long, not into the ad table.
        assertEquals(7200000L, settings.getLong("PROMO_TIME", 0));
    }

    @Test
    public void adsAreFetchedAgainOnlyAfterADayAndChangedOnesReplaced() throws Exception {
        serve();
        start();
        leave();
        // The second list gives title0 BIGAD1's image and a new link. Its image time is pushed a
        // minute ahead so its updatetime is newer than the stored one.
        Files.copy(ads("BIGAD1.png"), ads("title0.png"), StandardCopyOption.REPLACE_EXISTING);
        Files.write(ads("ads.properties"), Arrays.asList("title0=com.ad.changed", "BIGAD1=com.ad.big1", "BIGAD2=com.ad.big2"));
        ads("title0.png").toFile().setLastModified(System.currentTimeMillis() + 60000);

        IntroScreen intro = start();
        // The first start was under a day ago, so no refresh runs and the old link and 200-pixel
        // image stay.
        assertEquals("com.ad.zero", intro.getAdLink("title0"));
        assertEquals(200, intro.getAd("title0").getWidth());
        leave();

        // 86400001 ms is one day plus one millisecond, so last update is just old enough for a
        // refresh.
        settings.edit().putLong("last update", System.currentTimeMillis() - 86400001L).commit();
        intro = start();
        assertEquals("com.ad.changed", intro.getAdLink("title0"));
        // 750 is the width of the BIGAD1 image now served as title0, which shows the changed ad
        // was downloaded again.
        assertEquals(750, intro.getAd("title0").getWidth());
    }

    @Test
    public void failedOrOfflineRefreshKeepsTheCachedAds() throws Exception {
        serve();
        start();
        leave();
        server.stop(0);
        // A last update of 0 forces a refresh, which fails because the server is stopped.
        settings.edit().putLong("last update", 0).commit();
        IntroScreen intro = start();
        assertEquals(3, cachedAds(intro).size());
        assertEquals("market://details?id=com.ad.zero", slotLink(intro, R.id.adslot1));
        leave();

        settings.edit().putLong("last update", 0).commit();
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the app skips the refresh, so last update is still 0 and the
        // cached links are used.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        intro = start();
        assertEquals(0, settings.getLong("last update", -1));
        assertEquals("market://details?id=com.ad.zero", slotLink(intro, R.id.adslot2));
    }

    @Test
    public void nonNumericPromoTimeKeepsTheHourDefault() throws Exception {
        serve("title0=com.ad.zero", "PROMO_TIME=soon");
        start();
        // soon is not a number, so the one-hour default of 3600000 ms stays.
        assertEquals(3600000L, settings.getLong("PROMO_TIME", 0));
    }

    @Test
    public void menuSlotsShowTheAdImagesAndOpenTheirStorePage() throws Exception {
        serve();
        IntroScreen intro = start();
        ImageView slot = (ImageView) ((ViewGroup) intro.findViewById(R.id.adslot1)).getChildAt(0);
        // The slot shows the very Bitmap that getAd returns.
        assertEquals(intro.getAd("title0"), ((BitmapDrawable) slot.getDrawable()).getBitmap());
        assertEquals("market://details?id=com.ad.zero", slotLink(intro, R.id.adslot1));
        // From here on, starting an intent that no installed activity handles throws, so the test
        // passes only if the click keeps that exception in.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        ((ViewGroup) intro.findViewById(R.id.adslot1)).getChildAt(0).performClick();
    }

    @Test
    public void slotsFallBackToPlaceholdersWhenTheImageCannotBeHad() throws Exception {
        serve();
        // Without the file the image request gets a 404, so title0 has no Bitmap.
        Files.delete(ads("title0.png"));
        IntroScreen intro = start();
        assertNull(intro.getAd("title0"));
        ImageView slot = (ImageView) ((ViewGroup) intro.findViewById(R.id.adslot2)).getChildAt(0);
        // The second slot falls back to the ad4 drawable, and both slots fall back to fixed store
        // links.
        assertEquals(R.drawable.ad4, shadowOf(slot.getDrawable()).getCreatedFromResId());
        assertEquals("market://details?id=com.sytera.angrygran", slotLink(intro, R.id.adslot1));
        assertEquals("market://details?id=com.rennoren.zombiewarriorman", slotLink(intro, R.id.adslot2));
    }

    @Test
    public void bigAdPicksItsSlotByOpensOpensTheStoreAndItsCloseButtonOnlyCloses() throws Exception {
        serve();
        // The first start shows BIGAD2 and the second shows BIGAD1, so the chosen ad depends on
        // how many times the app was opened.
        for (String even : new String[] {"com.ad.big2", "com.ad.big1"}) {
            ViewGroup holder = start().findViewById(R.id.bigAdHolder);
            holder.getChildAt(0).performClick();
            // A click on the big ad removes it and opens its store page in a new task.
            assertEquals(0, holder.getChildCount());
            Intent store = nextStarted();
            assertEquals("market://details?id=" + even, store.getDataString());
            assertTrue((store.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
            leave();
        }
        ViewGroup holder = start().findViewById(R.id.bigAdHolder);
        // The close button is nested as holder, big ad view, back pane, then its first child; this
        // walk breaks if that layout changes.
        ViewGroup backPane = (ViewGroup) ((ViewGroup) holder.getChildAt(0)).getChildAt(0);
        View closeButton = ((ViewGroup) backPane.getChildAt(0)).getChildAt(0);
        closeButton.performClick();
        assertEquals(0, holder.getChildCount());
        // Closing starts nothing.
        assertNull(nextStarted());
    }

    @Test
    public void inactiveBigAdsAreNotShown() throws Exception {
        // Both big ads are marked inactive, so the holder stays empty.
        serve("title0=com.ad.zero", "BIGAD1=com.ad.big1 inactive", "BIGAD2=com.ad.big2 inactive");
        IntroScreen intro = start();
        assertEquals(0, ((ViewGroup) intro.findViewById(R.id.bigAdHolder)).getChildCount());
    }

    @Test
    public void ratePromptFromTheSecondOpenUntilRated() {
        // There is no prompt on the first open; from the second it shows. The negative button
        // dismisses it and it returns next time, while the positive button opens this app's store
        // page and stops it for good.
        start();
        assertNull(dialog("Rate me in market"));
        leave();

        start();
        dialog("Rate me in market").getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        assertNull(dialog("Rate me in market"));
        assertNull(nextStarted());
        leave();

        start();
        dialog("Rate me in market").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals("market://details?id=com.rennoren.penaltyshootout", nextStarted().getDataString());
        leave();

        start();
        assertNull(dialog("Rate me in market"));
    }

    @Test
    public void flashCheckOffersTheFlashPlayerUnlessItIsInstalled() {
        // The dialog shows on every start while the player's activity is not installed; positive
        // opens its store page, negative only closes it.
        start();
        dialog("Flash not found").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals("market://details?id=com.adobe.flashplayer", nextStarted().getDataString());
        leave();

        start();
        dialog("Flash not found").getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        assertNull(dialog("Flash not found"));
        assertNull(nextStarted());
        leave();

        // Registering the player's activity with the package manager makes the check pass, so no
        // dialog shows.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(
                new ComponentName("com.adobe.flashplayer", "com.adobe.flashplayer.FlashExpandableFileChooser"));
        start();
        assertNull(dialog("Flash not found"));
    }

    @Test
    public void playOpensTheGameWithPluginsAndJavaScriptOn() {
        start().findViewById(R.id.playBtn).performClick();
        Intent play = nextStarted();
        assertEquals(PenaltyKicksActivity.class.getName(), play.getComponent().getClassName());
        WebView game = Robolectric.buildActivity(PenaltyKicksActivity.class, play).setup().get().findViewById(R.id.webView1);
        RoboWebSettings webSettings = (RoboWebSettings) game.getSettings();
        assertTrue(webSettings.getPluginsEnabled());
        assertTrue(webSettings.getJavaScriptEnabled());
        assertEquals("file:///android_asset/penalty.swf", shadowOf(game).getLastLoadedUrl());
    }

    @Test
    public void moreOpensTheMoreGamesPageOfThisApp() {
        start().findViewById(R.id.moreBtn).performClick();
        Intent more = nextStarted();
        assertEquals(MoreGameActivity.class.getName(), more.getComponent().getClassName());
        // The more-games screen is built from the started intent to check its orientation and the
        // page it loads, which ends in this app's package.
        MoreGameActivity moreGames = Robolectric.buildActivity(MoreGameActivity.class, more).setup().get();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, moreGames.getRequestedOrientation());
        WebView page = moreGames.findViewById(R.id.webView);
        assertEquals("http://www.moregames.example/android/moregames/applist/com.rennoren.penaltyshootout",
                shadowOf(page).getLastLoadedUrl());
    }
}
