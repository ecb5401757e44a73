package com.torvanix.rewardvideo.api;

import com.torvanix.api.AdError;
import com.torvanix.api.TorvaNixAdInfo;

/** What the app hears of its rewarded-video placement. */
public interface TorvaNixRewardVideoListener {
    void onRewardedVideoAdLoaded();

    void onRewardedVideoAdFailed(AdError error);

    void onRewardedVideoAdPlayStart(TorvaNixAdInfo adInfo);

    void onRewardedVideoAdPlayEnd(TorvaNixAdInfo adInfo);

    /**
     * Unlike a load failure, a play failure carries the ad it happened on as well as the error.
     */
    void onRewardedVideoAdPlayFailed(AdError error, TorvaNixAdInfo adInfo);

    /** isReward: the video was played to its end before the close. */
    void onRewardedVideoAdClosed(boolean isReward, TorvaNixAdInfo adInfo);

    void onRewardedVideoAdPlayClicked(TorvaNixAdInfo adInfo);
}
