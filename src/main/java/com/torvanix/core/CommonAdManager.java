package com.torvanix.core;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.torvanix.api.AdError;
import com.torvanix.api.ErrorCode;
import com.torvanix.api.TorvaNixSDK;
import com.torvanix.core.adapter.CustomAdAdapter;
import com.torvanix.core.entity.AdCacheInfo;
import com.torvanix.core.entity.TrackingInfo;
import com.torvanix.strategy.PlaceStrategy;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * The ads of one placement: starts loads, checks the cache, and reloads a unit group in the
 * background once its ad starts to show. One manager per placement id.
 */
public abstract class CommonAdManager {
    /**
     * One manager per placement id for the life of the process; a put replaces the earlier one.
     */
    private static final Map<String, CommonAdManager> MANAGERS = new HashMap<>();

    protected final Context mApplicationContext;
    protected final String mPlacementId;
    /**
     * Held weakly, so get() returns null once the activity is gone.
     */
    protected WeakReference<Context> mActivityRef;
    protected String mShowId;
    /** The extras of the latest load. */
    protected Map<String, String> mLoadConfig;
    protected final Map<String, BaseAdEntry> mEntryMap = new HashMap<>();
    protected BaseAdEntry mCurrentEntry;
    protected CommonLoadTimer mLoadTimer;

    public interface LoadCallback {
        void onStartLoad(String requestId, PlaceStrategy strategy, List<PlaceStrategy.UnitGroupInfo> unitGroups);

        void onLoaded();

        void onLoadFailed(AdError adError);
    }

    protected CommonAdManager(Context context, String placementId) {
        mApplicationContext = context.getApplicationContext();
        mPlacementId = placementId;
        mActivityRef = new WeakReference<>(context);
    }

    public static CommonAdManager getCachedManager(String placementId) {
        return MANAGERS.get(placementId);
    }

    public static void putCachedManager(String placementId, CommonAdManager manager) {
        // Replaces any manager already under this id.
        MANAGERS.put(placementId, manager);
    }

    public void refreshContext(Context context) {
        mActivityRef = new WeakReference<>(context);
    }

    /** Whether the placement has a cached ad, and (checkLoaded) whether its adapter still has it ready. */
    public boolean checkAdReady(boolean checkLoaded) {
        AdCacheInfo info = AdCacheManager.getInstance().getCache(mPlacementId);
        // With checkLoaded false the cache entry alone counts; with true, the adapter must also
        // still report its ad ready.
        return info != null && (!checkLoaded || info.getAdapter().isAdReady());
    }

    /** The cached ad starts to show: load its unit group again for the next show. */
    public void setShowingCache(AdCacheInfo info) {
        CustomAdAdapter adapter = info.getAdapter();
        // Reuses the shown ad's tracking info, so the reloaded ad keeps its request id and
        // waterfall position.
        startLoadTimer(adapter.getmUnitgroupInfo(), adapter.getTrackingInfo());
    }

    public void onShowStart() {
        // Each show gets a fresh random id.
        mShowId = UUID.randomUUID().toString();
    }

    public abstract void startLoadTimer(PlaceStrategy.UnitGroupInfo unitGroupInfo, TrackingInfo trackingInfo);

    /**
     * A ready cached ad is reported loaded at once; otherwise the placement's strategy is fetched
     * from the server off the main thread, and its unit groups handed to the callback under a new
     * request id, or the load fails when the server has no strategy for the placement.
     */
    public void startLoadAd(Context context, final String format, final String placementId,
                            Map<String, String> extras, final LoadCallback callback) {
        // The extras are kept even when a cached ad answers.
        mLoadConfig = extras;
        if (checkAdReady(true)) {
            // Called on the caller's thread, with no strategy fetch and no new request id.
            callback.onLoaded();
            return;
        }
        TorvaNixSDK.init(context);
        // The result always reaches the callback on the main thread.
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The fetch runs on the new thread, off the main thread.
                final PlaceStrategy strategy = PlaceStrategy.fetch(placementId, format);
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (strategy == null) {
                            callback.onLoadFailed(ErrorCode.getErrorCode("4002", "", "no strategy for placement " + placementId));
                        } else {
                            // Each load gets a fresh request id; the unit groups are tried in the
                            // strategy's order.
                            callback.onStartLoad(UUID.randomUUID().toString(), strategy, strategy.unitGroups);
                        }
                    }
                });
            }
        }).start();
    }
}
