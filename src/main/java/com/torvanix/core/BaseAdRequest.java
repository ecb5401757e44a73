/*
 * Adapts the load entry of BaseAdEntry to rewarded-video names. loadRequest records the ids and
 * starts the waterfall, and each level's adapter reaches showAdapter. A failure passed to
 * onAdapterFailed moves on to the next level, and the final outcome arrives as notifyLoaded or
 * notifyFailed.
 */
package com.torvanix.core;

import android.content.Context;

import com.torvanix.api.AdError;
import com.torvanix.api.TorvaNixMediationSetting;
import com.torvanix.core.adapter.CustomAdAdapter;
import com.torvanix.core.common.BaseAdAdapter;
import com.torvanix.core.model.TrackingInfo;
import com.torvanix.strategy.PlaceStrategy;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Map;

/** The rewarded-video names of the load request, with the user the ad is for. */
public abstract class BaseAdRequest extends BaseAdEntry {
    protected final Context context = mApplicationContext;
    /**
     * Same WeakReference object as mActivityRef, copied once the parent constructor has run.
     */
    protected final WeakReference<Context> contextRef = mActivityRef;
    protected String placementId;
    protected String requestId;
    protected String userId;
    protected String userData;
    protected Map<Integer, TorvaNixMediationSetting> mediationSettings;

    protected BaseAdRequest(Context context) {
        super(context);
    }

    public void setMediationSettings(Map<Integer, TorvaNixMediationSetting> mediationSettings) {
        this.mediationSettings = mediationSettings;
    }

    protected void loadRequest(String placementId, String requestId, PlaceStrategy strategy,
                               List<PlaceStrategy.UnitGroupInfo> unitGroups) {
        // These fields are kept apart from the parent's mPlacementId and mRequestId, which
        // loadAdSources sets next.
        this.placementId = placementId;
        this.requestId = requestId;
        loadAdSources(placementId, requestId, strategy, unitGroups);
    }

    @Override
    protected TrackingInfo newTrackingInfo() {
        return new TrackingInfo();
    }

    @Override
    public final void loadAdapter(CustomAdAdapter adapter, PlaceStrategy.UnitGroupInfo unitGroupInfo) {
        // An adapter of another format is handed on as null, which showAdapter's own check skips.
        showAdapter(adapter instanceof BaseAdAdapter ? (BaseAdAdapter) adapter : null, unitGroupInfo);
    }

    /** Starts the adapter's load. */
    public abstract void showAdapter(BaseAdAdapter adapter, PlaceStrategy.UnitGroupInfo unitGroupInfo);

    protected void onAdapterFailed(CustomAdAdapter adapter, AdError error) {
        // Goes to loadNext, which tries the next unit group or fails the request when none is
        // left.
        onAdapterLoadFail(adapter, error);
    }

    @Override
    public final void onLoadSuccess() {
        notifyLoaded();
    }

    @Override
    public final void onLoadFail(AdError adError) {
        notifyFailed(adError);
    }

    public abstract void notifyLoaded();

    public abstract void notifyFailed(AdError error);
}
