/*
 * Keeps one shared instance, and its context argument is unused. The constructor is protected so
 * the rewarded-video tracker can extend it.
 */
package com.torvanix.core.track;

import android.content.Context;

import com.torvanix.api.TorvaNixSDK;
import com.torvanix.core.entity.TrackingInfo;

/** Sends numbered tracking events of an ad to the mediation server. */
public class AdTrackingManager {
    private static final AdTrackingManager INSTANCE = new AdTrackingManager();

    protected AdTrackingManager() {
    }

    public static AdTrackingManager getInstance(Context context) {
        return INSTANCE;
    }

    public void addTrackingEvent(int type, TrackingInfo info) {
        // Event values follow as key and value pairs; showId is sent as the info holds it, which
        // may be null before a show.
        TorvaNixSDK.event("track", "type", type, "placement_id", info.getPlacementId(),
                "request_id", info.getRequestId(), "unit_group_id", info.getUnitGroupId(),
                "network_firm_id", info.getNetworkFirmId(), "level", info.getAdSourceLevel(),
                "segment_id", info.getSegmentId(), "show_id", info.showId);
    }
}
