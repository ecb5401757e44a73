/*
 * Drives the interstitial controller against the test server. Load walks a placement's unit groups
 * until one returns an ad, caches that ad and answers later loads from the cache. Show puts the
 * cached ad in a dialog, reports show, click and close to the listener and the server, then
 * reloads the same unit group. Controllers are fetched by activity and placement name, and the
 * order of listener calls is compared as the string of the base class's calls list.
 */
package com.torvanix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.torvanix.core.AdCacheManager;
import com.torvanix.interstitial.loader.InterstitialAdController;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

public class InterstitialAdControllerTest extends MediationTestBase {
    private InterstitialAdController loaded() throws Exception {
        InterstitialAdController controller = InterstitialAdController.getInstance(activity, "inter_waterfall");
        controller.loadAd(null, this);
        // Waits for one call more than the list already holds, so it also works after earlier
        // calls.
        awaitCalls(calls.size() + 1);
        return controller;
    }

    /** Shows the ready ad, plays, clicks and closes it. */
    private void showAndClose(InterstitialAdController controller) throws Exception {
        // n is taken before the show, so the wait covers only this show's three calls: show,
        // clicked and close.
        int n = calls.size();
        controller.show();
        // The shadowed video only counts as playing once its prepared listener has been called.
        video().getOnPreparedListener().onPrepared(null);
        // Child 0 is the ad content and child 1 the close control, so this clicks the ad and then
        // closes it.
        shown(0).performClick();
        shown(1).performClick();
        awaitCalls(n + 3);
    }

    @Test
    public void loadFallsThroughToTheUnitGroupWithAnAdThenReportsTheCachedOne() throws Exception {
        InterstitialAdController controller = loaded();
        // posId 1999 and posId 1001 are each requested once, so the first unit group gave no ad
        // and loading fell through to the next.
        assertEquals(1, received("posId\":1999"));
        assertEquals(1, received("posId\":1001"));
        // The second load reports loaded again straight from the cache.
        controller.loadAd(null, this);
        assertEquals("[loaded, loaded]", calls.toString());
        assertEquals(1, received("GET /strategy"));
    }

    @Test
    public void loadFailsWhenAllUnitGroupsFailOrThePlacementIsUnknownAndShowThenFailsWith4001() throws Exception {
        InterstitialAdController.getInstance(activity, "inter_empty").loadAd(null, this);
        awaitCalls(1);
        InterstitialAdController.getInstance(activity, "nowhere").loadAd(null, this);
        awaitCalls(2);
        InterstitialAdController.getInstance(activity, "inter_empty").show();
        assertEquals("[failed 4001 40003, failed 4002 , failed 4001 ]", calls.toString());
        // There is only one ad request in all, so neither the unknown placement nor the failed
        // show asked the server.
        assertEquals(1, received("POST /api/ad"));
    }

    @Test
    public void showTellsShowClickAndCloseAndSendsTheEvents() throws Exception {
        showAndClose(loaded());
        assertEquals("[loaded, show ks_1001, clicked ks_1001, close ks_1001]", calls.toString());
        await(() -> received("\"event\":\"close\"") == 1);
        // Each substring must match exactly one request, and the trailing commas stop type 4 and
        // type 6 from also matching longer numbers.
        for (String event : new String[]{"\"type\":13", "\"type\":4,", "\"type\":6,", "\"key\":\"show\"",
                "\"key\":\"click\"", "\"key\":\"close\""}) {
            assertEquals(event, 1, received(event));
        }
        assertEquals(3, received("\"show_id\""));
    }

    @Test
    public void showReloadsTheUnitGroupWhoseAdThenShowsToTheSameListener() throws Exception {
        InterstitialAdController controller = loaded();
        showAndClose(controller);
        // The reload after a close fills the placement's cache again once its answer arrives.
        await(() -> AdCacheManager.getInstance().getCache("inter_waterfall") != null);
        assertEquals(2, received("posId\":1001"));
        showAndClose(controller);
        // The second show's calls sit at indexes 4 to 6, after loaded and the first show's three,
        // and go to the same listener.
        assertEquals("[show ks_1001, clicked ks_1001, close ks_1001]", calls.subList(4, 7).toString());
    }

    @Test
    public void reloadThatOutlastsItsTimeoutIsDropped() throws Exception {
        loaded().show();
        // Past the unit group's 10 s before the reload starts: the timer runs out before its answer.
        ShadowSystemClock.advanceBy(Duration.ofMillis(10001));
        await(() -> received("posId\":1001") == 2);
        // The sleep and idle give the late answer time to be handled, and the cache staying null
        // shows it was dropped.
        Thread.sleep(200);
        ShadowLooper.idleMainLooper();
        assertNull(AdCacheManager.getInstance().getCache("inter_waterfall"));
    }
}
