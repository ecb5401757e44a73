package com.torvanix.core.common;

import com.torvanix.core.adapter.CustomAdAdapter;
import com.torvanix.core.model.TrackingInfo;

/** Base of the rewarded-video adapters: their tracking info has the rewarded-video names. */
public abstract class BaseAdAdapter extends CustomAdAdapter {
    @Override
    public TrackingInfo getTrackingInfo() {
        // Holds when the tracking info is the model subtype, as BaseAdRequest.newTrackingInfo
        // makes it.
        return (TrackingInfo) super.getTrackingInfo();
    }
}
