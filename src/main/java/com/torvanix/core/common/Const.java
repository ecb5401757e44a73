package com.torvanix.core.common;

import com.torvanix.core.adapter.AdapterConst;

/**
 * Adds no keys of its own: AdLog.SHOW is AdapterConst.LogKey.SHOW.
 */
public class Const {
    /** The rewarded-video name of the adapter log keys. */
    public interface AdLog extends AdapterConst.LogKey {
    }
}
