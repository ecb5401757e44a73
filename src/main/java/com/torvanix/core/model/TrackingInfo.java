package com.torvanix.core.model;

/** The rewarded-video names of the tracking values. */
public class TrackingInfo extends com.torvanix.core.entity.TrackingInfo {
    /** The show id. */
    public String scenario;

    public String getUnitId() {
        return getUnitGroupId();
    }

    public int getNetworkType() {
        return getNetworkFirmId();
    }

    /**
     * Returns the waterfall position; getTrafficGroupId returns the segment id.
     */
    public int getGroupId() {
        return getAdSourceLevel();
    }

    public int getTrafficGroupId() {
        return getSegmentId();
    }

    /** The ad format of the placement. */
    public String getRequestType() {
        return format;
    }
}
