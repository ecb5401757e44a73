/*
 * Drives the rewarded video manager against the test server. Load fetches and caches an ad for a
 * placement, and show plays it in a dialog and reports play start, play end, click and close, with
 * the close carrying whether the reward was earned. After a show the manager reloads the
 * placement, but only when it was obtained with an activity. A unit group naming an interstitial
 * adapter is skipped with no ad request and no listener call.
 */
package com.torvanix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.torvanix.core.AdCacheManager;
import com.torvanix.rewardvideo.manager.RewardVideoManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

public class RewardVideoManagerTest extends MediationTestBase {
    private RewardVideoManager loaded() throws Exception {
        RewardVideoManager manager = RewardVideoManager.getInstance(activity, "reward_main");
        manager.setUserInfo("user-7", null);
        manager.loadAd(null, this);
        awaitCalls(1);
        return manager;
    }

    @Test
    public void loadReportsLoadedOrFailedForAnUnknownPlacementAndShowWithNothingReadyFailsToPlay() throws Exception {
        loaded();
        RewardVideoManager unknown = RewardVideoManager.getInstance(activity, "reward_nowhere");
        unknown.loadAd(null, this);
        awaitCalls(2);
        // Showing on a placement that never loaded reports play failed with 4001 instead of
        // throwing.
        unknown.showAd();
        assertEquals("[loaded, failed 4002 , play failed 4001 ]", calls.toString());
        // Only the known placement sent an ad request.
        assertEquals(1, received("posId\":1002"));
    }

    @Test
    public void aUnitGroupNamingAnInterstitialAdapterIsSkipped() throws Exception {
        RewardVideoManager.getInstance(activity, "reward_inter_adapter").loadAd(null, this);
        // The strategy request is the only sign the load ran, so the sleep and idle give any later
        // work time to show before the checks.
        await(() -> received("placement_id=reward_inter_adapter") == 1);
        Thread.sleep(200);
        ShadowLooper.idleMainLooper();
        assertEquals(0, received("posId\":1002"));
        assertEquals("[]", calls.toString());
    }

    @Test
    public void videoPlayedToItsEndRewardsAndTheReloadedOneClosedEarlyDoesNot() throws Exception {
        RewardVideoManager manager = loaded();
        manager.showAd();
        video().getOnPreparedListener().onPrepared(null);
        // Completing the video means it played to its end, which earns the reward.
        video().getOnCompletionListener().onCompletion(null);
        shown(0).performClick();
        shown(1).performClick();
        // Five calls in all: loaded, then play start, play end, clicked and closed.
        awaitCalls(5);
        // The second show needs the reloaded ad, which reaches the cache some time after the first
        // close.
        await(() -> AdCacheManager.getInstance().getAdCache("reward_main") != null);
        manager.showAd();
        video().getOnPreparedListener().onPrepared(null);
        // This close comes without a completion, so it reports reward=false.
        shown(1).performClick();
        awaitCalls(7);
        assertEquals("[loaded, play start ks_1002, play end ks_1002, clicked ks_1002, closed reward=true ks_1002,"
                + " play start ks_1002, closed reward=false ks_1002]", calls.toString());
        // The close report is the request's: the reloaded ad's close is only logged.
        await(() -> received("\"key\":\"close\"") == 2);
        assertEquals(1, received("\"event\":\"close\""));
        assertEquals(1, received("\"reward\":true"));
        // Two shows give two requests with type 13.
        assertEquals(2, received("\"type\":13"));
    }

    @Test
    public void loaderReloadsAfterAShowOnlyWhileAnActivityIsHeld() throws Exception {
        loaded().showAd();
        await(() -> AdCacheManager.getInstance().getAdCache("reward_main") != null);
        assertEquals(2, received("posId\":1002"));
        // Obtained without an activity, this show starts no reload: the cache stays empty and no
        // third request is sent.
        RewardVideoManager.getInstance(null, "reward_main").showAd();
        Thread.sleep(200);
        ShadowLooper.idleMainLooper();
        assertNull(AdCacheManager.getInstance().getAdCache("reward_main"));
        assertEquals(2, received("posId\":1002"));
    }
}
