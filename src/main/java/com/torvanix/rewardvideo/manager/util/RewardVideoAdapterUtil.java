/*
 * Bridges the rewarded-video waterfall to an adapter: loadRewardVideoAd turns the unit group's
 * info into server params with the inherited serverParams helper, then passes them to the
 * adapter's load with the activity, mediation setting and listener.
 */
package com.torvanix.rewardvideo.manager.util;

import android.app.Activity;

import com.torvanix.api.TorvaNixMediationSetting;
import com.torvanix.interstitial.loader.helper.InterstitialAdapterHelper;
import com.torvanix.rewardvideo.unitgroup.api.CustomRewardVideoAdapter;
import com.torvanix.rewardvideo.unitgroup.api.CustomRewardVideoListener;
import com.torvanix.strategy.PlaceStrategy;

public class RewardVideoAdapterUtil extends InterstitialAdapterHelper {
    public static void loadRewardVideoAd(Activity activity, CustomRewardVideoAdapter adapter,
                                         PlaceStrategy.UnitGroupInfo unitGroupInfo,
                                         TorvaNixMediationSetting mediationSetting, CustomRewardVideoListener listener) {
        adapter.loadRewardVideoAd(activity, serverParams(unitGroupInfo), mediationSetting, listener);
    }
}
