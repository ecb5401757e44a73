/*
 * Keeps one RewardVideoManager per placement id in the BaseAdManager registry and drives loading
 * and showing for that placement. loadAd stores the caller's listener and starts a load. For each
 * new request id, the callback builds a RewardVideoRequest that carries the user info, listener
 * and mediation settings, and makes it the current request. startLoader builds a RewardVideoLoader
 * per unit group when an Activity is held. showAd takes the cached ad for the placement, records
 * the show, points the adapter at the current activity and calls its show.
 */
package com.torvanix.rewardvideo.manager;

import android.app.Activity;

import com.torvanix.api.AdError;
import com.torvanix.api.ErrorCode;
import com.torvanix.api.TorvaNixAdInfo;
import com.torvanix.api.TorvaNixMediationSetting;
import com.torvanix.core.AdCacheManager;
import com.torvanix.core.BaseAdManager;
import com.torvanix.core.model.AdCacheInfo;
import com.torvanix.core.model.TrackingInfo;
import com.torvanix.core.report.EventTracker;
import com.torvanix.rewardvideo.api.TorvaNixRewardVideoListener;
import com.torvanix.rewardvideo.unitgroup.api.CustomRewardVideoAdapter;
import com.torvanix.strategy.PlaceStrategy;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RewardVideoManager extends BaseAdManager {
    public static final String ADAPTER_TYPE = "a";
    String userId;
    String userData;
    /**
     * Set by loadAd. RewardVideoLoader reads this field from the registry so adapter playback
     * events reach the app.
     */
    TorvaNixRewardVideoListener listener;
    /**
     * A registry entry that is missing or belongs to another manager type is replaced with a new
     * RewardVideoManager. Every call stores the given activity, so the manager uses the most
     * recent one.
     */
    public static RewardVideoManager getInstance(Activity context, String placementId) {
        RewardVideoManager rewardVideoManager;
        BaseAdManager baseAdManager = BaseAdManager.getManager(placementId);
        if (!(baseAdManager instanceof RewardVideoManager)) {
            rewardVideoManager = new RewardVideoManager(context, placementId);
            BaseAdManager.putManager(placementId, rewardVideoManager);
        } else {
            rewardVideoManager = (RewardVideoManager) baseAdManager;
        }
        rewardVideoManager.setActivity(context);

        return rewardVideoManager;
    }

    private RewardVideoManager(Activity context, String placementId) {
        super(context, placementId);
        mediationSettingMap = new HashMap<>();
    }

    private void setListener(TorvaNixRewardVideoListener listener) {
        this.listener = listener;
    }

    private TorvaNixRewardVideoListener getListener() {
        return this.listener;
    }

    /**
     * Stored as given. Each request created afterwards copies these values and turns null or empty
     * into "".
     */
    public void setUserInfo(String userId, String userData) {
        this.userId = userId;
        this.userData = userData;
    }


    public final void showAd() {
        // When nothing is ready, the play-failed callback receives a 4001 error and ad info built
        // from a null adapter.
        if (!isAdReady(true)) {
            AdError error = ErrorCode.getErrorCode("4001", "", "");
            if (listener != null) listener.onRewardedVideoAdPlayFailed(error,TorvaNixAdInfo.fromAdapter(null));
            return;
        }

        AdCacheInfo cacheInfo = AdCacheManager.getInstance().getAdCache(placementId);
        // A missing cache or an adapter of the wrong type returns silently, with no listener
        // callback.
        if (cacheInfo == null || !(cacheInfo.getAdapter() instanceof CustomRewardVideoAdapter)) {
            return;
        }
        // The showing cache is set and the cache manager is told before the adapter's show runs,
        // so a later isAdReady will not offer the same cached ad again.
        setShowingAdCache(cacheInfo);
        onAdShow();
        AdCacheManager.getInstance().onAdCacheShown(context, cacheInfo);
        CustomRewardVideoAdapter customAdapter = (CustomRewardVideoAdapter) cacheInfo.getAdapter();
        // The adapter's show uses its own activity reference, so the current activity is pushed
        // into the adapter first.
        if (activityRef.get() instanceof Activity) {
            customAdapter.refreshActivityContext((Activity) activityRef.get());
        }

        TrackingInfo trackingInfo = cacheInfo.getAdapter().getTrackingInfo();
        // The scenario is written into the tracking info before the show event is tracked, so that
        // event carries it.
        if (trackingInfo != null) trackingInfo.scenario = scenario;
        EventTracker.getInstance(context).track(13, trackingInfo);

        customAdapter.show();
    }

    public final void loadAd(Map<String, String> serverExtras, TorvaNixRewardVideoListener listener) {
        setListener(listener);
        startLoadAd(context, "1", placementId,
                serverExtras,
                new LoadCallback() {
                    @Override
                    public final void onCreateRequest(String requestId, PlaceStrategy strategy,
                                        List<PlaceStrategy.UnitGroupInfo> unitGroups) {
                        // Each load gets its own request, registered in requestMap and made the
                        // current request. The request captures the listener passed to loadAd.
                        RewardVideoRequest request = new RewardVideoRequest((Activity) activityRef.get());
                        request.setUserInfo(userId, userData);
                        request.listener = listener;
                        request.setMediationSettings(mediationSettingMap);
                        request.loadWithConfig(placementId, requestId, strategy, unitGroups);
                        requestMap.put(requestId, request);
                        currentRequest = request;
                    }

                    @Override
                    public final void onLoaded() {
                        // The load result from the base manager is forwarded only to a non-null
                        // listener.
                        if (listener != null) listener.onRewardedVideoAdLoaded();
                    }

                    @Override
                    public final void onFailed(AdError error) {
                        if (listener != null) listener.onRewardedVideoAdFailed(error);
                    }
                });
    }

    @Override
    public final void startLoader(PlaceStrategy.UnitGroupInfo unitGroupInfo, TrackingInfo trackingInfo) {
        // Without an Activity no loader is created, and the loader field keeps its previous value.
        if (activityRef.get() instanceof Activity) {
            TorvaNixMediationSetting mediationSetting = null;
            if(mediationSettingMap!=null){
                // Mediation settings are looked up by the unit group's network type. A missing
                // entry leaves the setting null.
                mediationSetting = mediationSettingMap.get(unitGroupInfo.networkType);
            }
            // The unit group timeout is used for both the load timeout and the tick interval.
            RewardVideoLoader rewardVideoLoader = new RewardVideoLoader(unitGroupInfo.getTimeout(),unitGroupInfo.getTimeout(),unitGroupInfo, trackingInfo);
            rewardVideoLoader.mediationSetting = mediationSetting;
            // The new loader replaces the manager's single loader field before it starts.
            loader = rewardVideoLoader;
            loader.start();
        }
    }
}
