/*
 * Serves the KsAdSDK interaction ad through the framework's rewarded-video adapter contract.
 * loadRewardVideoAd requires an activity and the app and position parameters, initialises the SDK,
 * requests one ad and keeps the first ad returned. show resets the reward flag, then wires SDK
 * events to the rewarded listener: video end marks the reward earned, and page dismiss reports the
 * close together with that flag. A load must succeed before show has any effect.
 */
package com.torvanix.network.ks;

import android.app.Activity;

import com.kwad.sdk.KsAdSDK;
import com.kwad.sdk.ProductInfo;
import com.kwad.sdk.export.i.IAdRequestManager;
import com.kwad.sdk.export.i.IInteractionAd;
import com.kwad.sdk.protocol.model.AdScene;
import com.torvanix.api.ErrorCode;
import com.torvanix.api.TorvaNixMediationSetting;
import com.torvanix.api.TorvaNixSDK;
import com.torvanix.rewardvideo.unitgroup.api.CustomRewardVideoAdapter;
import com.torvanix.rewardvideo.unitgroup.api.CustomRewardVideoListener;

import java.util.List;
import java.util.Map;

public class KSTorvaNixRewardedVideoAdapter extends CustomRewardVideoAdapter {
    /**
     * Parsed from the "position_id" string, for example "2001" becomes 2001. A non-numeric value
     * makes parseInt throw instead of calling onRewardedVideoAdFailed.
     */
    int positionId;
    String appId;
    String appName;
    /**
     * Set on every load and used by the load callback and all show-time events. Those callbacks do
     * not null-check it.
     */
    CustomRewardVideoListener listener;
    IInteractionAd interactionAd;
    @Override
    public void loadRewardVideoAd(Activity activity, Map<String, Object> serverParams, TorvaNixMediationSetting mediationSetting, CustomRewardVideoListener listener) {
        this.listener = listener;
        // The activity is checked first. It supplies the application context for SDK init, so a
        // null activity fails here with its own message.
        if(activity==null){
            if(this.listener!=null){
                this.listener.onRewardedVideoAdFailed(this, ErrorCode.getErrorCode("4001","","activity is null."));
            }
            return;
        }
        if(serverParams==null){
            if(this.listener!=null){
                this.listener.onRewardedVideoAdFailed(this, ErrorCode.getErrorCode("4001","","service params is empty."));
            }
            return;
        }
        // All three keys are required. A missing key reports the same "service params is empty."
        // error as a null map.
        if(serverParams.containsKey("app_id")&& serverParams.containsKey("app_name")&& serverParams.containsKey("position_id")){
            appId = (String) serverParams.get("app_id");
            appName = (String) serverParams.get("app_name");
            positionId = Integer.parseInt((String) serverParams.get("position_id"));
        } else {
            if(this.listener!=null){
                this.listener.onRewardedVideoAdFailed(this, ErrorCode.getErrorCode("4001","","service params is empty."));
            }
            return;
        }

        ProductInfo productInfo = new ProductInfo();
        productInfo.appId = appId;
        productInfo.name = appName;
        // The SDK is initialised on every load with the application context, not the activity.
        KsAdSDK.setDebugLogEnable(TorvaNixSDK.NETWORK_LOG_DEBUG);
        KsAdSDK.init(activity.getApplicationContext(),productInfo);

        AdScene scene = new AdScene(positionId);
        // One ad is requested, and only the first element of the response is kept below.
        scene.adNum = 1;

        KsAdSDK.getAdManager().loadInteractionAd(scene, new IAdRequestManager.InteractionAdListener() {
            @Override
            public void onInteractionAdLoad(int code, String msg, List<IInteractionAd> ads) {
                // A null or empty result fails with the SDK code converted to a string and the SDK
                // message. return stops the code from reading ads.get(0).
                if(ads==null || ads.size()==0){
                    KSTorvaNixRewardedVideoAdapter.this.listener.onRewardedVideoAdFailed(KSTorvaNixRewardedVideoAdapter.this,ErrorCode.getErrorCode("4001", String.valueOf(code), msg));
                    return;
                }
                interactionAd = ads.get(0);
                KSTorvaNixRewardedVideoAdapter.this.listener.onRewardedVideoAdLoaded(KSTorvaNixRewardedVideoAdapter.this);
            }
        });
    }

    @Override
    public void show() {
        // The flag is cleared before each show so a reward from an earlier showing cannot carry
        // into this one's close event.
        rewarded = false;
        if(interactionAd!=null && activityRef.get()!=null){
            interactionAd.setAdInteractionListener(new IInteractionAd.AdInteractionListener() {
                @Override
                public void onAdClicked() {
                    listener.onRewardedVideoAdPlayClicked(KSTorvaNixRewardedVideoAdapter.this);
                }

                @Override
                public void onPageDismiss() {
                    listener.onRewardedVideoAdClosed(KSTorvaNixRewardedVideoAdapter.this,rewarded);

                }

                @Override
                public void onVideoPlayEnd() {
                    // The reward is granted by reaching the end of the video. The flag is set
                    // before the listener hears about play end.
                    rewarded = true;
                    listener.onRewardedVideoAdPlayEnd(KSTorvaNixRewardedVideoAdapter.this);
                }

                @Override
                public void onVideoPlayStart() {
                    listener.onRewardedVideoAdPlayStart(KSTorvaNixRewardedVideoAdapter.this);
                }
            });
            // Nothing happens if no ad is stored or the activity reference is empty, and the
            // listener is not told.
            interactionAd.showInteractionAd(activityRef.get(), false);
        }
    }

    /**
     * Written by the show-time callbacks and read when the page is dismissed.
     */
    boolean rewarded;
    @Override
    public boolean isAdReady() {
        // Ready only when an ad is stored and the SDK still reports it enabled.
        return interactionAd!=null && interactionAd.isAdEnable();
    }

    @Override
    public void onResume(Activity activity) {

    }

    @Override
    public void onPause(Activity activity) {

    }

    @Override
    public void clean() {

    }

    @Override
    public String getSDKVersion() {
        return KSTorvaNixConst.getSDKVersion();
    }
}
