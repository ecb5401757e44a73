/*
 * Sends rewarded-video tracking events through one shared instance; getInstance ignores its
 * context.
 */
package com.torvanix.core.report;

import android.content.Context;

import com.torvanix.core.model.TrackingInfo;
import com.torvanix.core.track.AdTrackingManager;

/** The rewarded-video name of the tracking events. */
public class EventTracker extends AdTrackingManager {
    private static final EventTracker INSTANCE = new EventTracker();

    public static EventTracker getInstance(Context context) {
        return INSTANCE;
    }

    public void track(int type, TrackingInfo info) {
        // The parent sends showId, so the show id kept as scenario is copied into it first.
        info.showId = info.scenario;
        addTrackingEvent(type, info);
    }
}
