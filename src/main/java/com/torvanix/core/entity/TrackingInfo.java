package com.torvanix.core.entity;

import com.torvanix.strategy.PlaceStrategy;

/** Where an ad came from: the values its tracking and agent events carry. */
public class TrackingInfo {
    /** Set when the ad starts to show. */
    public String showId;
    /**
     * Protected so that the model TrackingInfo can return it as the request type.
     */
    protected String format;
    private String placementId;
    private String requestId;
    private String unitGroupId;
    private int networkFirmId;
    private String networkContent;
    /**
     * The index in the request's unit group list.
     */
    private int adSourceLevel;
    private int segmentId;

    /** Fills in the ad of the unit group at waterfall position level of a load request. */
    public TrackingInfo init(String placementId, String requestId, PlaceStrategy strategy, int level,
                             PlaceStrategy.UnitGroupInfo unitGroupInfo) {
        // strategy and unitGroupInfo must be non-null. Returns this, so it can chain onto new.
        this.placementId = placementId;
        this.requestId = requestId;
        format = strategy.format;
        // Taken from the strategy, so every unit group of one request has the same segment.
        segmentId = strategy.segmentId;
        adSourceLevel = level;
        unitGroupId = unitGroupInfo.unitGroupId;
        networkFirmId = unitGroupInfo.networkFirmId;
        networkContent = unitGroupInfo.content;
        return this;
    }

    public String getPlacementId() {
        return placementId;
    }

    public String getRequestId() {
        return requestId;
    }

    public String getUnitGroupId() {
        return unitGroupId;
    }

    public int getNetworkFirmId() {
        return networkFirmId;
    }

    /** The unit group's server params, as the strategy gave them. */
    public String getNetworkContent() {
        return networkContent;
    }

    /** Position of the unit group in the waterfall, from 0. */
    public int getAdSourceLevel() {
        return adSourceLevel;
    }

    public int getSegmentId() {
        return segmentId;
    }
}
