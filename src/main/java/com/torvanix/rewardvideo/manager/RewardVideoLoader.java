/*
 * Loads one unit group's rewarded-video adapter under the timeout and tick interval given to
 * BaseAdLoader. It ignores ticks. loadAdapter takes the placement's RewardVideoManager listener,
 * loads the adapter through RewardVideoAdapterUtil, and passes load success or failure to the base
 * loader. Playback events from the adapter are recorded with EventTracker and adapter logs, then
 * forwarded to that listener wrapped in TorvaNixAdInfo. RewardVideoManager.startLoader creates the
 * loader, sets mediationSetting directly, and starts it.
 */
package com.torvanix.rewardvideo.manager;

import android.app.Activity;
import android.content.Context;

import com.torvanix.api.AdError;
import com.torvanix.api.TorvaNixAdInfo;
import com.torvanix.api.TorvaNixMediationSetting;
import com.torvanix.core.BaseAdLoader;
import com.torvanix.core.BaseAdManager;
import com.torvanix.core.common.BaseAdAdapter;
import com.torvanix.core.common.Const;
import com.torvanix.core.model.TrackingInfo;
import com.torvanix.core.report.EventTracker;
import com.torvanix.rewardvideo.api.TorvaNixRewardVideoListener;
import com.torvanix.rewardvideo.manager.util.RewardVideoAdapterUtil;
import com.torvanix.rewardvideo.unitgroup.api.CustomRewardVideoAdapter;
import com.torvanix.rewardvideo.unitgroup.api.CustomRewardVideoListener;
import com.torvanix.strategy.PlaceStrategy;

public final class RewardVideoLoader extends BaseAdLoader {
    /**
     * Assigned by RewardVideoManager.startLoader before start(). It is null when no setting is
     * registered for the unit group's network type.
     */
    TorvaNixMediationSetting mediationSetting;
    /**
     * Copied from the placement's manager at load time. It stays null if no RewardVideoManager is
     * registered, and then the forwarding calls below are skipped.
     */
    TorvaNixRewardVideoListener listener;

    public RewardVideoLoader(long loadTimeout, long countDownInterval, PlaceStrategy.UnitGroupInfo unitGroupInfo, TrackingInfo trackingInfo) {
        super(loadTimeout,countDownInterval,unitGroupInfo,trackingInfo);
    }
    private void setMediationSetting(TorvaNixMediationSetting mediationSetting){
        this.mediationSetting = mediationSetting;
    }

    @Override
    public void onTick(long millisUntilFinished) {

    }
    @Override
    protected final void loadAdapter(final Context context, final long timestamp, final BaseAdAdapter adapter) {
        // The application context is captured because the callbacks below run after loadAdapter
        // returns.
        final Context appContext = context.getApplicationContext();

        // Forward playback events to the listener of the manager that owns this placement
        BaseAdManager baseAdManager = BaseAdManager.getManager(trackingInfo.getPlacementId());
        if(baseAdManager instanceof RewardVideoManager){
            listener = ((RewardVideoManager) baseAdManager).listener;
        }

        // context is cast to Activity, so a non-Activity context throws ClassCastException. The
        // unit group info comes from the adapter itself, not the loader's constructor argument.
        RewardVideoAdapterUtil.loadRewardVideoAd((Activity) context,(CustomRewardVideoAdapter)adapter,adapter.getmUnitgroupInfo(), mediationSetting, new CustomRewardVideoListener() {
            @Override
            public void onRewardedVideoAdLoaded(CustomRewardVideoAdapter customRewardVideoAdapter) {
                // The original load timestamp is passed back so the base loader can match the
                // result to this attempt.
                onAdapterLoaded(appContext,timestamp,adapter, null);
            }

            @Override
            public void onRewardedVideoAdFailed(CustomRewardVideoAdapter customRewardVideoAdapter, AdError error) {
                onAdapterFailed(adapter, error);
            }

            @Override
            public void onRewardedVideoAdPlayStart(CustomRewardVideoAdapter customRewardVideoAdapter) {
                // Each playback callback ignores a null adapter entirely, including the listener
                // notification.
                if(customRewardVideoAdapter!=null){
                    TrackingInfo tInfo = customRewardVideoAdapter.getTrackingInfo();
                    // A play start records two tracker events, in this order, before the show is
                    // logged and forwarded.
                    EventTracker.getInstance(appContext).track(8,tInfo);
                    EventTracker.getInstance(appContext).track(4, tInfo);
                    customRewardVideoAdapter.log(Const.AdLog.SHOW, Const.AdLog.SUCCESS, "");
                    if(listener!=null) listener.onRewardedVideoAdPlayStart(TorvaNixAdInfo.fromAdapter(customRewardVideoAdapter));
                }
            }

            @Override
            public void onRewardedVideoAdPlayEnd(CustomRewardVideoAdapter customRewardVideoAdapter) {
                if(customRewardVideoAdapter!=null){
                    TrackingInfo tInfo = customRewardVideoAdapter.getTrackingInfo();
                    EventTracker.getInstance(appContext).track(9,tInfo);
                    if(listener!=null) listener.onRewardedVideoAdPlayEnd(TorvaNixAdInfo.fromAdapter(customRewardVideoAdapter));
                }
            }

            @Override
            public void onRewardedVideoAdPlayFailed(CustomRewardVideoAdapter customRewardVideoAdapter, AdError error) {
                if(customRewardVideoAdapter!=null){
                    // error is dereferenced for the log, so a null error would throw here.
                    customRewardVideoAdapter.log(Const.AdLog.SHOW, Const.AdLog.FAIL, error.printStackTrace());
                    if(listener!=null) listener.onRewardedVideoAdPlayFailed(error,TorvaNixAdInfo.fromAdapter(customRewardVideoAdapter));
                }
            }

            @Override
            public void onRewardedVideoAdClosed(CustomRewardVideoAdapter customRewardVideoAdapter, boolean isReward) {
                if(customRewardVideoAdapter!=null){
                    // The listener hears the close first. The adapter is then logged and cleaned,
                    // so it is released only after the app has been notified.
                    if(listener!=null) listener.onRewardedVideoAdClosed(isReward,TorvaNixAdInfo.fromAdapter(customRewardVideoAdapter));
                    customRewardVideoAdapter.log(Const.AdLog.CLOSE, Const.AdLog.SUCCESS, "");
                    customRewardVideoAdapter.clean();
                }
            }

            @Override
            public void onRewardedVideoAdPlayClicked(CustomRewardVideoAdapter customRewardVideoAdapter) {
                if(customRewardVideoAdapter!=null){
                    TrackingInfo tInfo = customRewardVideoAdapter.getTrackingInfo();
                    // A click is tracked and logged before being forwarded.
                    EventTracker.getInstance(appContext).track(6, tInfo);
                    customRewardVideoAdapter.log(Const.AdLog.CLICK, Const.AdLog.SUCCESS, "");
                    if(listener!=null) listener.onRewardedVideoAdPlayClicked(TorvaNixAdInfo.fromAdapter(customRewardVideoAdapter));
                }
            }
        });


    }
}
