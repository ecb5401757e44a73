package com.torvanix.interstitial.unitgroup.api;

import android.content.Context;

import com.torvanix.api.TorvaNixMediationSetting;
import com.torvanix.core.adapter.CustomAdAdapter;

import java.util.Map;

/** Base of the interstitial adapters. */
public abstract class CustomInterstitialAdapter extends CustomAdAdapter {
    /** Loads an ad with the unit group's server params, reporting to listener. */
    public abstract void loadInterstitialAd(Context context, Map<String, Object> serverParams,
                                            TorvaNixMediationSetting mediationSetting, CustomInterstitialListener listener);

    /**
     * Not a BaseAdAdapter: its ad is cached as an entity AdCacheInfo, and getAdCache returns null
     * for it.
     */
    public abstract void onPause();

    public abstract void onResume();
}
