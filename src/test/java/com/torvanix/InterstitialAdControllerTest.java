package com.torvanix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.torvanix.core.AdCacheManager;
import com.torvanix.interstitial.loader.InterstitialAdController;

import org.junit.Test;
import static org.robolectric.Shadows.shadowOf;
import android.os.Looper;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;

public class InterstitialAdControllerTest extends MediationTestBase {
    private InterstitialAdController loaded() throws Exception {
        InterstitialAdController controller = InterstitialAdController.getInstance(activity, "inter_waterfall");
        controller.loadAd(null, this);
        awaitCalls(1);
        return controller;
    }

    @Test
    public void loadFallsThroughToTheUnitGroupWithAnAdThenReportsTheCachedOne() throws Exception {
        InterstitialAdController controller = loaded();
        assertEquals("[loaded]", calls.toString());
        assertEquals(1, received("posId\":1999"));
        assertEquals(1, received("posId\":1001"));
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
        assertEquals(1, received("POST /api/ad"));
    }

    @Test
    public void showSendsEvent13AndReloadsTheUnitGroupForTheNextShow() throws Exception {
        InterstitialAdController controller = loaded();
        controller.show();
        await(() -> AdCacheManager.getInstance().getCache("inter_waterfall") != null);
        await(() -> received("\"type\":13") == 1);
        assertEquals(2, received("posId\":1001"));
        assertEquals(1, received("\"show_id\":\""));
        controller.loadAd(null, this);
        assertEquals("[loaded, loaded]", calls.toString());
    }

    @Test
    public void reloadThatOutlastsItsTimeoutIsDropped() throws Exception {
        loaded().show();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10001));
        await(() -> received("posId\":1001") == 2);
        Thread.sleep(200);
        ShadowLooper.idleMainLooper();
        assertNull(AdCacheManager.getInstance().getCache("inter_waterfall"));
    }
}
