/*
 * Copies an adapter's tracking details into a plain object for app callbacks. With a null adapter
 * every field keeps its default: the strings stay null and the network is 0.
 */
package com.torvanix.api;

import com.torvanix.core.adapter.CustomAdAdapter;
import com.torvanix.core.entity.TrackingInfo;

/** What the app is told about the ad behind a callback; all empty when there is no adapter. */
public class TorvaNixAdInfo {
    public String placementId;
    public String unitGroupId;
    public int networkFirmId;
    public String showId;

    public static TorvaNixAdInfo fromAdapter(CustomAdAdapter adapter) {
        TorvaNixAdInfo info = new TorvaNixAdInfo();
        if (adapter != null) {
            // With a non-null adapter, getTrackingInfo must not return null, or the reads below
            // throw.
            TrackingInfo trackingInfo = adapter.getTrackingInfo();
            info.placementId = trackingInfo.getPlacementId();
            info.unitGroupId = trackingInfo.getUnitGroupId();
            info.networkFirmId = trackingInfo.getNetworkFirmId();
            info.showId = trackingInfo.showId;
        }
        return info;
    }

    @Override
    public String toString() {
        // Meant for logs; fields that were never set print as null.
        return "{placement " + placementId + ", unit group " + unitGroupId + ", network " + networkFirmId
                + ", show " + showId + "}";
    }
}
