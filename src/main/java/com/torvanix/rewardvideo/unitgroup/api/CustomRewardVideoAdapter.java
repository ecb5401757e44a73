package com.torvanix.rewardvideo.unitgroup.api;

import android.app.Activity;

import com.torvanix.api.TorvaNixMediationSetting;
import com.torvanix.core.common.BaseAdAdapter;

import java.util.Map;

/** Base of the rewarded-video adapters. */
public abstract class CustomRewardVideoAdapter extends BaseAdAdapter {
    /** The user the reward is for. */
    protected String mUserId;

    /**
     * mUserId stays null until this is called. A null userId is stored as it is.
     */
    public void setUserId(String userId) {
        mUserId = userId;
    }

    /** Loads an ad with the unit group's server params, reporting to listener. */
    public abstract void loadRewardVideoAd(Activity activity, Map<String, Object> serverParams,
                                           TorvaNixMediationSetting mediationSetting, CustomRewardVideoListener listener);

    /**
     * Lifecycle hooks that every adapter has to implement, even if it does nothing in them.
     */
    public abstract void onResume(Activity activity);

    public abstract void onPause(Activity activity);
}
