/*
 * Wraps a rewarded-video adapter for the cache; getAdapter narrows it back to BaseAdAdapter, which
 * the constructor guarantees.
 */
package com.torvanix.core.model;

import com.torvanix.core.common.BaseAdAdapter;

/** A cached rewarded-video ad. */
public class AdCacheInfo extends com.torvanix.core.entity.AdCacheInfo {
    public AdCacheInfo(BaseAdAdapter adapter) {
        super(adapter);
    }

    @Override
    public BaseAdAdapter getAdapter() {
        return (BaseAdAdapter) super.getAdapter();
    }
}
