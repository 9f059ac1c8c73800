/*
 * Runs the app once for a person to look at rather than to assert anything. AdServer serves the
 * folder named by the ads system property, and the menu is drawn at 800 by 480 density-independent
 * pixels in landscape and saved as target/screen.png. What each ad slot, the big ad and any dialog
 * show is printed. Native graphics mode makes the drawing produce real pixels.
 */
package com.rennoren.penaltyshootout;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import adserver.AdServer;

/**
 * The start: runs the app on Robolectric with the ad-server stand-in serving -Dads=FOLDER
 * (stubs/ads by default), prints what the menu shows and saves it as target/screen.png.
 * Run it with: mvn -q test -Dtest=Launch
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {

    @Test
    public void start() throws Exception {
        HttpServer server = AdServer.start(0, new File(System.getProperty("ads", "stubs/ads")));
        System.setProperty("http.proxyHost", "localhost");
        // The app's plain http requests go through the server as a proxy.
        System.setProperty("http.proxyPort", "" + server.getAddress().getPort());
        try {
            IntroScreen intro = Robolectric.buildActivity(IntroScreen.class).setup().get();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));

            View window = intro.getWindow().getDecorView();
            // The bitmap takes the decor view's laid-out size, so the idle above must already have
            // laid out the menu.
            Bitmap screen = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
            window.draw(new Canvas(screen));
            try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
                screen.compress(Bitmap.CompressFormat.PNG, 100, out);
            }

            for (int slot : new int[] {R.id.adslot1, R.id.adslot2}) {
                ImageView ad = (ImageView) ((ViewGroup) intro.findViewById(slot)).getChildAt(0);
                ad.performClick();
                // Only the ad3 and ad4 resources count as placeholders; any other drawable is
                // reported as an ad image.
                int placeholder = shadowOf(ad.getDrawable()).getCreatedFromResId();
                System.out.println("ad slot: " + (placeholder == R.drawable.ad3 || placeholder == R.drawable.ad4 ? "placeholder" : "ad image")
                        + ", opens " + shadowOf(intro).getNextStartedActivity().getData());
            }
            ViewGroup bigAdHolder = intro.findViewById(R.id.bigAdHolder);
            if (bigAdHolder.getChildCount() > 0) {
                bigAdHolder.getChildAt(0).performClick();
                Intent store = shadowOf(intro.getApplication()).getNextStartedActivity();
                // Null means the click started nothing.
                System.out.println("big ad: shown, opens " + (store == null ? "nothing" : store.getData()));
            } else {
                System.out.println("big ad: none");
            }
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                // Assumes every shown dialog is an AlertDialog; any other kind would make the cast
                // throw.
                System.out.println("dialog: " + shadowOf((AlertDialog) dialog).getTitle());
            }
            System.out.println("menu saved as target/screen.png");
        } finally {
            server.stop(0);
        }
    }
}
