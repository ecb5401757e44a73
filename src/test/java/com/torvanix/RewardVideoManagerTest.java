package com.torvanix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.torvanix.core.AdCacheManager;
import com.torvanix.rewardvideo.manager.RewardVideoManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

public class RewardVideoManagerTest extends MediationTestBase {
    @Test
    public void loadReportsLoadedOrFailedForAnUnknownPlacementAndShowWithNothingReadyFailsToPlay() throws Exception {
        RewardVideoManager manager = RewardVideoManager.getInstance(activity, "reward_main");
        manager.setUserInfo("user-7", null);
        manager.loadAd(null, this);
        awaitCalls(1);
        RewardVideoManager unknown = RewardVideoManager.getInstance(activity, "reward_nowhere");
        unknown.loadAd(null, this);
        awaitCalls(2);
        unknown.showAd();
        assertEquals("[loaded, failed 4002 , play failed 4001 ]", calls.toString());
        assertEquals(1, received("posId\":1002"));
    }

    @Test
    public void loaderReloadsAfterAShowOnlyWhileAnActivityIsHeld() throws Exception {
        RewardVideoManager manager = RewardVideoManager.getInstance(activity, "reward_main");
        manager.loadAd(null, this);
        awaitCalls(1);
        manager.showAd();
        await(() -> AdCacheManager.getInstance().getAdCache("reward_main") != null);
        await(() -> received("\"type\":13") == 1);
        assertEquals(2, received("posId\":1002"));
        RewardVideoManager.getInstance(null, "reward_main").showAd();
        Thread.sleep(200);
        ShadowLooper.idleMainLooper();
        assertNull(AdCacheManager.getInstance().getAdCache("reward_main"));
        assertEquals(2, received("posId\":1002"));
    }
}
