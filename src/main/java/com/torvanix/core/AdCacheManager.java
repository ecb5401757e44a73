package com.torvanix.core;

import android.content.Context;

import com.torvanix.core.adapter.CustomAdAdapter;
import com.torvanix.core.common.BaseAdAdapter;
import com.torvanix.core.entity.AdCacheInfo;

import java.util.HashMap;
import java.util.Map;

/** The loaded ad of each placement, waiting to be shown. */
public class AdCacheManager {
    /**
     * One cache for the whole process, shared by every placement.
     */
    private static final AdCacheManager INSTANCE = new AdCacheManager();
    /**
     * At most one entry per placement id; a new add replaces the old one.
     */
    private final Map<String, AdCacheInfo> cache = new HashMap<>();

    public static AdCacheManager getInstance() {
        return INSTANCE;
    }

    public void addCache(String placementId, CustomAdAdapter adapter) {
        // A BaseAdAdapter is wrapped in the model AdCacheInfo so that getAdCache can find it. Any
        // other adapter goes in the entity AdCacheInfo.
        cache.put(placementId, adapter instanceof BaseAdAdapter
                ? new com.torvanix.core.model.AdCacheInfo((BaseAdAdapter) adapter) : new AdCacheInfo(adapter));
    }

    public AdCacheInfo getCache(String placementId) {
        return cache.get(placementId);
    }

    /** Drops the entry once its ad shows, unless a newer ad has taken its place. */
    public void removeCache(Context context, AdCacheInfo info) {
        String placementId = info.getAdapter().getTrackingInfo().getPlacementId();
        // Compared by identity, so an ad cached after this one started to show stays.
        if (cache.get(placementId) == info) {
            cache.remove(placementId);
        }
    }

    /** The placement's cached ad if it is a rewarded-video one. */
    public com.torvanix.core.model.AdCacheInfo getAdCache(String placementId) {
        AdCacheInfo info = getCache(placementId);
        // Null when nothing is cached, or when the cached adapter is not a BaseAdAdapter.
        return info instanceof com.torvanix.core.model.AdCacheInfo ? (com.torvanix.core.model.AdCacheInfo) info : null;
    }

    public void onAdCacheShown(Context context, com.torvanix.core.model.AdCacheInfo info) {
        removeCache(context, info);
    }
}
