package com.torvanix.core.entity;

import com.torvanix.core.adapter.CustomAdAdapter;

/** A loaded ad waiting in the cache to be shown. */
public class AdCacheInfo {
    /**
     * Fixed for the entry's life; removeCache compares entries by identity.
     */
    private final CustomAdAdapter adapter;

    public AdCacheInfo(CustomAdAdapter adapter) {
        this.adapter = adapter;
    }

    public CustomAdAdapter getAdapter() {
        return adapter;
    }
}
