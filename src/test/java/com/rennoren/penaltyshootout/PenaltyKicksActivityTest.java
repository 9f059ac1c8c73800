/*
 * Robolectric tests of PenaltyKicksActivity. Stopping must blank its WebView and resuming must
 * reload the game. Its WebViewClient must send store links for five known games to the store and
 * any other link to the more-games screen.
 */
package com.rennoren.penaltyshootout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.sytera.games.MoreGameActivity;
import com.sytera.games.MoreGames;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class PenaltyKicksActivityTest {

    @Test
    public void stopBlanksTheGameAndResumeLoadsItAgain() {
        ActivityController<PenaltyKicksActivity> game = Robolectric.buildActivity(PenaltyKicksActivity.class).setup();
        WebView view = game.get().findViewById(R.id.webView1);
        game.pause().stop();
        // Stopping loads an empty page as data, which unloads the game.
        assertEquals("<html></html>", shadowOf(view).getLastLoadData().data);
        // Moving the view elsewhere first means the next check passes only if resume loads the
        // game anew.
        view.loadUrl("about:blank");
        game.restart().resume();
        assertEquals("file:///android_asset/penalty.swf", shadowOf(view).getLastLoadedUrl());
    }

    @Test
    public void knownStoreLinksOpenTheStoreAndOthersTheMoreGamesScreen() {
        WebView view = Robolectric.buildActivity(PenaltyKicksActivity.class).setup().get().findViewById(R.id.webView1);
        WebViewClient client = shadowOf(view).getWebViewClient();
        for (String app : new String[] {MoreGames.ANGRY_GRAN, MoreGames.WARZONE_GETAWAY,
                MoreGames.ZOMBIE_WARRIOR_MAN, MoreGames.MAFIA_SHOOTOUT, MoreGames.MENTAL_MOUSE}) {
            // The https store link comes back as a market link started in a new task, and true
            // tells the WebView not to load it itself.
            assertTrue(client.shouldOverrideUrlLoading(view, "https://market.android.com/details?id=" + app));
            Intent store = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals("market://details?id=" + app, store.getDataString());
            assertTrue((store.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        }
        client.shouldOverrideUrlLoading(view, "https://market.android.com/details?id=com.other.game");
        Intent more = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MoreGameActivity.class.getName(), more.getComponent().getClassName());
        // With unresolvable intents now throwing and no store installed, a known link must still
        // be handled without the exception escaping.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        assertTrue(client.shouldOverrideUrlLoading(view, "https://market.android.com/details?id=" + MoreGames.ANGRY_GRAN));
    }
}
