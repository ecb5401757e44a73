package com.torvanix.core.report;

import com.torvanix.core.track.AgentEventManager;

/**
 * The rewarded-video names of the agent events. The traffic group is the segment, and the request
 * type the placement's format, which the server knows already: neither is sent twice.
 */
public class EventReporter extends AgentEventManager {
    public static void reportPlayFail(String placementId, String requestId, String unitId, int networkType,
                                      int segmentId, int groupId, int trafficGroupId, String requestType,
                                      String code, String platformCode, String platformMsg) {
        // requestId fills both request id and ad request id. The network content is sent as null,
        // and groupId goes as the level.
        onVideoError(placementId, requestId, requestId, unitId, networkType, null, groupId, segmentId,
                code, platformCode, platformMsg);
    }

    public static void reportClose(String placementId, String requestId, String unitId, int networkType,
                                   int segmentId, int groupId, int trafficGroupId, String requestType, boolean isReward) {
        // Same mapping as reportPlayFail, with the reward flag.
        onAdClose(placementId, requestId, requestId, unitId, networkType, null, groupId, segmentId, isReward);
    }
}
