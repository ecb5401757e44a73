/*
 * Runs one placement load as a waterfall. loadAdSources stores the request, then loadNext builds
 * each unit group's adapter in order and hands it to the subclass's loadAdapter. The subclass
 * reports back through onAdapterLoaded, which caches the ad and ends with onLoadSuccess, or
 * through onAdapterLoadFail, which moves on to the next level. The level counter is never reset,
 * so each entry serves a single request.
 */
package com.torvanix.core;

import android.content.Context;

import com.torvanix.api.AdError;
import com.torvanix.api.ErrorCode;
import com.torvanix.api.TorvaNixMediationSetting;
import com.torvanix.core.adapter.CustomAdAdapter;
import com.torvanix.core.entity.TrackingInfo;
import com.torvanix.strategy.PlaceStrategy;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Map;

/**
 * One load request of a placement: loads its unit groups one after the other until one loads, and
 * caches that ad.
 */
public abstract class BaseAdEntry {
    protected final Context mApplicationContext;
    /**
     * The given context, which may be an activity, is held weakly, while the application context
     * above is held strongly.
     */
    protected final WeakReference<Context> mActivityRef;
    protected String mPlacementId;
    protected String mRequestId;
    protected Map<Integer, TorvaNixMediationSetting> mMediationSettings;
    protected Map<String, String> mLoadConfig;
    private PlaceStrategy mStrategy;
    private List<PlaceStrategy.UnitGroupInfo> mUnitGroups;
    private int mNextLevel;

    protected BaseAdEntry(Context context) {
        mApplicationContext = context.getApplicationContext();
        mActivityRef = new WeakReference<>(context);
    }

    public void setLoadConfig(Map<String, String> loadConfig) {
        mLoadConfig = loadConfig;
    }

    protected void loadAdSources(String placementId, String requestId, PlaceStrategy strategy,
                                 List<PlaceStrategy.UnitGroupInfo> unitGroups) {
        mPlacementId = placementId;
        mRequestId = requestId;
        mStrategy = strategy;
        mUnitGroups = unitGroups;
        // This fallback error only reaches onLoadFail when the list is empty, since any failed
        // level replaces it.
        loadNext(ErrorCode.getErrorCode("4003", "", "placement has no unit group"));
    }

    /** Loads the next unit group, or fails the request with the last error when none is left. */
    private void loadNext(AdError lastError) {
        if (mNextLevel >= mUnitGroups.size()) {
            onLoadFail(lastError);
            return;
        }
        // The current level is used and the counter moves on. With three unit groups, say level 0
        // fails and level 1 is tried; if levels 1 and 2 fail too, onLoadFail gets level 2's error.
        int level = mNextLevel++;
        PlaceStrategy.UnitGroupInfo unitGroupInfo = mUnitGroups.get(level);
        CustomAdAdapter adapter;
        try {
            adapter = CustomAdAdapter.create(unitGroupInfo,
                    newTrackingInfo().init(mPlacementId, mRequestId, mStrategy, level, unitGroupInfo));
        } catch (ReflectiveOperationException | ClassCastException e) {
            loadNext(ErrorCode.getErrorCode("4003", "", "no adapter " + unitGroupInfo.adapterClassName));
            return;
        }
        loadAdapter(adapter, unitGroupInfo);
    }

    protected TrackingInfo newTrackingInfo() {
        return new TrackingInfo();
    }

    public abstract void loadAdapter(CustomAdAdapter adapter, PlaceStrategy.UnitGroupInfo unitGroupInfo);

    /** extra: what the network gave beside the ad, if anything; not kept. */
    protected void onAdapterLoaded(CustomAdAdapter adapter, Object extra) {
        AdCacheManager.getInstance().addCache(mPlacementId, adapter);
        onLoadSuccess();
    }

    protected void onAdapterLoadFail(CustomAdAdapter adapter, AdError adError) {
        loadNext(adError);
    }

    public abstract void onLoadSuccess();

    public abstract void onLoadFail(AdError adError);
}
