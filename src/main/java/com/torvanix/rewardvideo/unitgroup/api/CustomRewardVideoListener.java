/*
 * Callbacks a rewarded-video adapter makes to the mediation layer, each carrying the adapter so
 * the event can be matched to its unit group. Failures carry an AdError, and the close callback
 * reports whether a reward was earned.
 */
package com.torvanix.rewardvideo.unitgroup.api;

import com.torvanix.api.AdError;

/** What a rewarded-video adapter reports to the mediation. */
public interface CustomRewardVideoListener {
    void onRewardedVideoAdLoaded(CustomRewardVideoAdapter adapter);

    void onRewardedVideoAdFailed(CustomRewardVideoAdapter adapter, AdError error);

    void onRewardedVideoAdPlayStart(CustomRewardVideoAdapter adapter);

    void onRewardedVideoAdPlayEnd(CustomRewardVideoAdapter adapter);

    void onRewardedVideoAdPlayFailed(CustomRewardVideoAdapter adapter, AdError error);

    void onRewardedVideoAdClosed(CustomRewardVideoAdapter adapter, boolean isReward);

    void onRewardedVideoAdPlayClicked(CustomRewardVideoAdapter adapter);
}
