/*
 * Static senders of two agent events of a shown ad, video error and close. Each passes the ad's
 * placement, request, unit group, network, waterfall level and segment as key and value pairs to
 * TorvaNixSDK.event.
 */
package com.torvanix.core.track;

import com.torvanix.api.TorvaNixSDK;

/** Agent events of a shown ad, sent to the mediation server. */
public class AgentEventManager {
    /**
     * requestId and adRequestId go out under separate keys, though callers may pass the same id
     * for both, and networkContent may be null.
     */
    public static void onVideoError(String placementId, String requestId, String adRequestId, String unitGroupId,
                                    int networkFirmId, String networkContent, int level, int segmentId,
                                    String code, String platformCode, String platformMsg) {
        TorvaNixSDK.event("video_error", "placement_id", placementId, "request_id", requestId,
                "ad_request_id", adRequestId, "unit_group_id", unitGroupId, "network_firm_id", networkFirmId,
                "network_content", networkContent, "level", level, "segment_id", segmentId,
                "code", code, "platform_code", platformCode, "platform_msg", platformMsg);
    }

    /**
     * Sends the same fields as onVideoError, with whether the user earned the reward in place of
     * the error details.
     */
    public static void onAdClose(String placementId, String requestId, String adRequestId, String unitGroupId,
                                 int networkFirmId, String networkContent, int level, int segmentId, boolean isReward) {
        TorvaNixSDK.event("close", "placement_id", placementId, "request_id", requestId,
                "ad_request_id", adRequestId, "unit_group_id", unitGroupId, "network_firm_id", networkFirmId,
                "network_content", networkContent, "level", level, "segment_id", segmentId, "reward", isReward);
    }
}
