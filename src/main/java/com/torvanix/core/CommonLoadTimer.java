package com.torvanix.core;

import android.content.Context;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;

import com.torvanix.api.AdError;
import com.torvanix.core.adapter.CustomAdAdapter;
import com.torvanix.core.entity.TrackingInfo;
import com.torvanix.strategy.PlaceStrategy;

/**
 * Loads one unit group again in the background, with a new adapter, on the context of the
 * placement's manager; the ad is cached if it loads before the timer runs out, else dropped.
 */
public abstract class CommonLoadTimer extends CountDownTimer {
    protected final PlaceStrategy.UnitGroupInfo mUnitGroupInfo;
    protected final TrackingInfo mTrackingInfo;
    /**
     * Set by the first outcome (success, failure or timeout). After that, a success is not cached.
     */
    private boolean mDone;

    public CommonLoadTimer(long millisInFuture, long countDownInterval, PlaceStrategy.UnitGroupInfo unitGroupInfo,
                           TrackingInfo trackingInfo) {
        // millisInFuture is the load timeout; onFinish fires when it runs out.
        super(millisInFuture, countDownInterval);
        mUnitGroupInfo = unitGroupInfo;
        mTrackingInfo = trackingInfo;
        // CountDownTimer.start() is final: the load is posted here, so it runs once the creator has
        // set the timer up and started it.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                load();
            }
        });
    }

    private void load() {
        // The manager is looked up by placement id, and its current activity is used, which may be
        // null.
        CommonAdManager manager = CommonAdManager.getCachedManager(mTrackingInfo.getPlacementId());
        try {
            startLoadAdapter(manager.mActivityRef.get(), System.currentTimeMillis(),
                    CustomAdAdapter.create(mUnitGroupInfo, mTrackingInfo));
        } catch (ReflectiveOperationException e) {
            // A class that can't be made ends the reload with no adapter and no error.
            notifyAdapterLoadFail(null, null);
        }
    }

    protected abstract void startLoadAdapter(Context context, long timestamp, CustomAdAdapter adapter);

    /** timestamp: when the load started; extra: what the network gave beside the ad, not kept. */
    protected void notifyAdapterLoaded(Context context, long timestamp, CustomAdAdapter adapter, Object extra) {
        if (!mDone) {
            mDone = true;
            // Stops onFinish from firing after the result.
            cancel();
            // Replaces whatever is cached for the placement, even an ad not yet shown.
            AdCacheManager.getInstance().addCache(mTrackingInfo.getPlacementId(), adapter);
        }
    }

    protected void notifyAdapterLoadFail(CustomAdAdapter adapter, AdError adError) {
        mDone = true;
        cancel();
    }

    /** The load took too long: its ad is dropped. */
    @Override
    public void onFinish() {
        // A load that finishes after this is not cached.
        mDone = true;
    }
}
