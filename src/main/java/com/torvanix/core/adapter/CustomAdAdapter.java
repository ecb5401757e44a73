package com.torvanix.core.adapter;

import android.app.Activity;

import com.torvanix.api.TorvaNixSDK;
import com.torvanix.core.entity.TrackingInfo;
import com.torvanix.strategy.PlaceStrategy;

import java.lang.ref.WeakReference;

/**
 * Base of every network adapter: the unit group it loads, where its ad came from, and the activity it
 * shows on.
 */
public abstract class CustomAdAdapter {
    /**
     * An empty reference, so get() returns null until refreshActivityContext is called.
     */
    protected WeakReference<Activity> activityRef = new WeakReference<>(null);
    private PlaceStrategy.UnitGroupInfo mUnitgroupInfo;
    private TrackingInfo mTrackingInfo;

    /** A new adapter of the class the unit group names. */
    public static CustomAdAdapter create(PlaceStrategy.UnitGroupInfo unitGroupInfo, TrackingInfo trackingInfo)
            throws ReflectiveOperationException {
        // Needs a reachable no-argument constructor, else a ReflectiveOperationException. A class
        // that is not a CustomAdAdapter throws ClassCastException.
        CustomAdAdapter adapter = (CustomAdAdapter) Class.forName(unitGroupInfo.adapterClassName)
                .getDeclaredConstructor().newInstance();
        // Set after construction, so the adapter's constructor sees both fields as null.
        adapter.mUnitgroupInfo = unitGroupInfo;
        adapter.mTrackingInfo = trackingInfo;
        return adapter;
    }

    public void refreshActivityContext(Activity activity) {
        activityRef = new WeakReference<>(activity);
    }

    public TrackingInfo getTrackingInfo() {
        return mTrackingInfo;
    }

    public PlaceStrategy.UnitGroupInfo getmUnitgroupInfo() {
        return mUnitgroupInfo;
    }

    /** Sends a log line of this ad (key, result, message) to the mediation server. */
    public void log(String key, String result, String msg) {
        // After the event name, arguments alternate key and value. mTrackingInfo must be set, as
        // create sets it.
        TorvaNixSDK.event("log", "key", key, "result", result, "msg", msg,
                "placement_id", mTrackingInfo.getPlacementId(), "unit_group_id", mTrackingInfo.getUnitGroupId(),
                "network_firm_id", mTrackingInfo.getNetworkFirmId(), "sdk_version", getSDKVersion());
    }

    public abstract void show();

    public abstract boolean isAdReady();

    public abstract void clean();

    public abstract String getSDKVersion();
}
