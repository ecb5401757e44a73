/*
 * Narrows the background reload in CommonLoadTimer to rewarded-video types. The timer's posted
 * load calls startLoadAdapter, which casts the adapter and passes it to the subclass's
 * loadAdapter. The subclass then reports back through onAdapterLoaded or onAdapterFailed.
 */
package com.torvanix.core;

import android.content.Context;

import com.torvanix.api.AdError;
import com.torvanix.core.adapter.CustomAdAdapter;
import com.torvanix.core.common.BaseAdAdapter;
import com.torvanix.core.model.TrackingInfo;
import com.torvanix.strategy.PlaceStrategy;

/** The rewarded-video names of the background load of a unit group. */
public abstract class BaseAdLoader extends CommonLoadTimer {
    protected final TrackingInfo trackingInfo;

    public BaseAdLoader(long loadTimeout, long countDownInterval, PlaceStrategy.UnitGroupInfo unitGroupInfo,
                        TrackingInfo trackingInfo) {
        super(loadTimeout, countDownInterval, unitGroupInfo, trackingInfo);
        this.trackingInfo = trackingInfo;
    }

    /**
     * The unit group's adapter class must extend BaseAdAdapter, or this cast throws.
     */
    @Override
    protected final void startLoadAdapter(Context context, long timestamp, CustomAdAdapter adapter) {
        loadAdapter(context, timestamp, (BaseAdAdapter) adapter);
    }

    protected abstract void loadAdapter(Context context, long timestamp, BaseAdAdapter adapter);

    protected void onAdapterLoaded(Context context, long timestamp, BaseAdAdapter adapter, Object extra) {
        notifyAdapterLoaded(context, timestamp, adapter, extra);
    }

    /**
     * Marks the load done and cancels the timer, so a later loaded callback caches nothing.
     */
    protected void onAdapterFailed(CustomAdAdapter adapter, AdError error) {
        notifyAdapterLoadFail(adapter, error);
    }
}
