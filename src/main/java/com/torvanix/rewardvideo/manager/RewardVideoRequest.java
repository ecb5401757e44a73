/*
 * Runs one rewarded-video load for a placement and request id through BaseAdRequest. For each unit
 * group it loads the adapter with the matching mediation setting and the user id. One shared
 * listener sends adapter load results back to the base request and turns playback events into
 * tracker events, adapter logs, EventReporter reports and calls to the app listener. notifyLoaded
 * and notifyFailed pass the overall outcome to that same listener, which RewardVideoManager
 * assigns when it creates the request.
 */
package com.torvanix.rewardvideo.manager;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.torvanix.api.AdError;
import com.torvanix.api.TorvaNixAdInfo;
import com.torvanix.api.TorvaNixMediationSetting;
import com.torvanix.core.BaseAdRequest;
import com.torvanix.core.common.BaseAdAdapter;
import com.torvanix.core.common.Const;
import com.torvanix.core.model.TrackingInfo;
import com.torvanix.core.report.EventReporter;
import com.torvanix.core.report.EventTracker;
import com.torvanix.rewardvideo.api.TorvaNixRewardVideoListener;
import com.torvanix.rewardvideo.manager.util.RewardVideoAdapterUtil;
import com.torvanix.rewardvideo.unitgroup.api.CustomRewardVideoAdapter;
import com.torvanix.rewardvideo.unitgroup.api.CustomRewardVideoListener;
import com.torvanix.strategy.PlaceStrategy;

import java.util.List;

public final class RewardVideoRequest extends BaseAdRequest {
    /**
     * Assigned directly by RewardVideoManager after construction. Every callback checks it for
     * null before using it.
     */
    TorvaNixRewardVideoListener listener;
    private long loadStartTime;

    protected RewardVideoRequest(Context context) {
        super(context);
    }

    private void setListener(TorvaNixRewardVideoListener listener) {
        this.listener = listener;
    }


    /**
     * Thin entry point so RewardVideoManager can start the base request flow with this request's
     * strategy and unit groups.
     */
    protected final void loadWithConfig(String placementId, String requestId, PlaceStrategy strategy, List<PlaceStrategy.UnitGroupInfo> unitGroups) {
        super.loadRequest(placementId, requestId, strategy, unitGroups);
    }

    /**
     * A single listener instance serves every adapter this request loads. Each callback identifies
     * its adapter through the argument.
     */
    private CustomRewardVideoListener adapterListener = new CustomRewardVideoListener() {
        @Override
        public void onRewardedVideoAdLoaded(CustomRewardVideoAdapter customRewardVideoAdapter) {
            // The second argument to the base request is passed as null.
            onAdapterLoaded(customRewardVideoAdapter,null);
        }

        @Override
        public void onRewardedVideoAdFailed(CustomRewardVideoAdapter customRewardVideoAdapter, AdError error) {
            onAdapterFailed(customRewardVideoAdapter, error);
        }

        @Override
        public void onRewardedVideoAdPlayStart(CustomRewardVideoAdapter customRewardVideoAdapter) {
            // The timestamp is set on every play start, even when the adapter argument is null.
            loadStartTime = System.currentTimeMillis();
            if(customRewardVideoAdapter!=null){
                TrackingInfo tInfo = customRewardVideoAdapter.getTrackingInfo();
                // Two tracker events are recorded for a start, in this order, before the show log
                // and listener call.
                EventTracker.getInstance(context).track(8,tInfo);
                EventTracker.getInstance(context).track(4, tInfo);
                customRewardVideoAdapter.log(Const.AdLog.SHOW, Const.AdLog.SUCCESS, "");
                if(listener!=null) listener.onRewardedVideoAdPlayStart(TorvaNixAdInfo.fromAdapter(customRewardVideoAdapter));
            }
        }

        @Override
        public void onRewardedVideoAdPlayEnd(CustomRewardVideoAdapter customRewardVideoAdapter) {
            if(customRewardVideoAdapter!=null){
                TrackingInfo tInfo = customRewardVideoAdapter.getTrackingInfo();
                EventTracker.getInstance(context).track(9,tInfo);
                if(listener!=null) listener.onRewardedVideoAdPlayEnd(TorvaNixAdInfo.fromAdapter(customRewardVideoAdapter));
            }
        }

        @Override
        public void onRewardedVideoAdPlayFailed(CustomRewardVideoAdapter customRewardVideoAdapter, AdError error) {
            if(customRewardVideoAdapter!=null){
                TrackingInfo tInfo = customRewardVideoAdapter.getTrackingInfo();
                // The failure is logged on the adapter before it is reported with this request's
                // placement and request ids.
                customRewardVideoAdapter.log(Const.AdLog.SHOW, Const.AdLog.FAIL, error.printStackTrace());
                // Needs a non-null tracking info; error must also be non-null, because it is
                // dereferenced for the log.
                EventReporter.reportPlayFail(placementId,requestId,tInfo.getUnitId(),tInfo.getNetworkType(),tInfo.getSegmentId(),tInfo.getGroupId(),tInfo.getTrafficGroupId(),
                        tInfo.getRequestType(),error.getCode(),error.getPlatformCode(),error.getPlatformMSG());
                // The app listener is told only after the play failure has been logged and
                // reported.
                if(listener!=null) listener.onRewardedVideoAdPlayFailed(error, TorvaNixAdInfo.fromAdapter(customRewardVideoAdapter));

            }
        }

        @Override
        public void onRewardedVideoAdClosed(CustomRewardVideoAdapter customRewardVideoAdapter, boolean isReward) {
            if(customRewardVideoAdapter!=null){
                TrackingInfo tInfo = customRewardVideoAdapter.getTrackingInfo();
                // The app sees the close and reward flag first. The log and the close report,
                // which also carries isReward, follow, and the adapter is not cleaned here.
                if(listener!=null) listener.onRewardedVideoAdClosed(isReward,TorvaNixAdInfo.fromAdapter(customRewardVideoAdapter));
                customRewardVideoAdapter.log(Const.AdLog.CLOSE, Const.AdLog.SUCCESS, "");
                EventReporter.reportClose(placementId,requestId,tInfo.getUnitId(),tInfo.getNetworkType(),tInfo.getSegmentId(),tInfo.getGroupId(),tInfo.getTrafficGroupId(),
                        tInfo.getRequestType(),isReward);
            }
        }

        @Override
        public void onRewardedVideoAdPlayClicked(CustomRewardVideoAdapter customRewardVideoAdapter) {
            if(customRewardVideoAdapter!=null){
                TrackingInfo tInfo = customRewardVideoAdapter.getTrackingInfo();
                EventTracker.getInstance(context).track(6, tInfo);
                customRewardVideoAdapter.log(Const.AdLog.CLICK, Const.AdLog.SUCCESS, "");
                if(listener!=null) listener.onRewardedVideoAdPlayClicked(TorvaNixAdInfo.fromAdapter(customRewardVideoAdapter));
            }
        }
    };

    @Override
    public final void showAdapter(BaseAdAdapter baseAdapter, PlaceStrategy.UnitGroupInfo unitGroupInfo) {

        // Nothing is loaded, and no callback fires, unless the adapter is a rewarded-video adapter
        // and the context reference still holds an Activity.
        if (baseAdapter instanceof CustomRewardVideoAdapter && contextRef.get() instanceof Activity) {
            TorvaNixMediationSetting mediationSetting = null;
            if(mediationSettings!=null){
                mediationSetting = mediationSettings.get(unitGroupInfo.networkType);
            }
            CustomRewardVideoAdapter customAdapter = (CustomRewardVideoAdapter) baseAdapter;
            // The user id was normalised by setUserInfo, so the adapter receives "" rather than
            // null.
            customAdapter.setUserId(userId);

            // Despite the method name, this step starts loading the adapter. Results come back
            // through adapterListener.
            RewardVideoAdapterUtil.loadRewardVideoAd((Activity) contextRef.get(),customAdapter,unitGroupInfo, mediationSetting, adapterListener);
        }
    }

    @Override
    public final void notifyLoaded() {
        if (listener != null) listener.onRewardedVideoAdLoaded();
    }

    @Override
    public final void notifyFailed(AdError error) {
        if (listener != null) listener.onRewardedVideoAdFailed(error);
    }
    public void setUserInfo(String userId, String userData) {
        // Null or empty values are stored as "". For example, setUserInfo(null, "lvl=3") leaves
        // userId "" and userData "lvl=3".
        if (TextUtils.isEmpty(userId)) {
            this.userId = "";
        } else {
            this.userId = userId;
        }
        if (TextUtils.isEmpty(userData)) {
            this.userData = "";
        } else {
            this.userData = userData;
        }
    }

}
