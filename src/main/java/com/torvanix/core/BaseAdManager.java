/*
 * Gives the placement manager of CommonAdManager rewarded-video names, and most fields alias the
 * parent's. The load callback maps onStartLoad and onLoadFailed to onCreateRequest and onFailed.
 * On the show path, setShowingAdCache starts a background reload through startLoadTimer and the
 * subclass's startLoader.
 */
package com.torvanix.core;

import android.app.Activity;
import android.content.Context;

import com.torvanix.api.AdError;
import com.torvanix.api.TorvaNixMediationSetting;
import com.torvanix.core.entity.AdCacheInfo;
import com.torvanix.strategy.PlaceStrategy;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Map;

/** The rewarded-video names of the placement manager. */
public abstract class BaseAdManager extends CommonAdManager {
    /**
     * These are copied once during construction, after the parent's fields are set. The final ones
     * never change, while activityRef is copied again in setActivity.
     */
    protected final String placementId = mPlacementId;
    protected final Context context = mApplicationContext;
    protected WeakReference<Context> activityRef = mActivityRef;
    protected final Map<String, BaseAdEntry> requestMap = mEntryMap;
    protected Map<Integer, TorvaNixMediationSetting> mediationSettingMap;
    protected BaseAdRequest currentRequest;
    protected BaseAdLoader loader;
    /** The show id. */
    protected String scenario;

    public abstract static class LoadCallback implements CommonAdManager.LoadCallback {
        public abstract void onCreateRequest(String requestId, PlaceStrategy strategy,
                                             List<PlaceStrategy.UnitGroupInfo> unitGroups);

        public abstract void onFailed(AdError error);

        @Override
        public void onStartLoad(String requestId, PlaceStrategy strategy, List<PlaceStrategy.UnitGroupInfo> unitGroups) {
            onCreateRequest(requestId, strategy, unitGroups);
        }

        @Override
        public void onLoadFailed(AdError adError) {
            onFailed(adError);
        }
    }

    protected BaseAdManager(Activity activity, String placementId) {
        super(activity, placementId);
    }

    public static BaseAdManager getManager(String placementId) {
        // Returns null both when no manager is registered for the id and when the registered one
        // is not a BaseAdManager.
        CommonAdManager manager = getCachedManager(placementId);
        return manager instanceof BaseAdManager ? (BaseAdManager) manager : null;
    }

    public static void putManager(String placementId, BaseAdManager manager) {
        putCachedManager(placementId, manager);
    }

    public void setActivity(Activity activity) {
        // refreshContext replaces the parent's WeakReference, so without the next line activityRef
        // would keep pointing at the old activity.
        refreshContext(activity);
        activityRef = mActivityRef;
    }

    public boolean isAdReady(boolean checkLoaded) {
        return checkAdReady(checkLoaded);
    }

    public void setShowingAdCache(AdCacheInfo info) {
        setShowingCache(info);
    }

    public void onAdShow() {
        // onShowStart makes a new random show id first, so scenario gets this show's id rather
        // than the previous one.
        onShowStart();
        scenario = mShowId;
    }

    @Override
    public final void startLoadTimer(PlaceStrategy.UnitGroupInfo unitGroupInfo,
                                     com.torvanix.core.entity.TrackingInfo trackingInfo) {
        // Callers must pass the rewarded-video TrackingInfo subclass, or this cast throws.
        startLoader(unitGroupInfo, (com.torvanix.core.model.TrackingInfo) trackingInfo);
    }

    public abstract void startLoader(PlaceStrategy.UnitGroupInfo unitGroupInfo,
                                     com.torvanix.core.model.TrackingInfo trackingInfo);
}
