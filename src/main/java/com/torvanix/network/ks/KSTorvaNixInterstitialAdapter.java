/*
 * Connects the KsAdSDK interaction ad to the mediation framework's interstitial adapter contract.
 * loadInterstitialAd checks the server parameters, initialises the SDK with the app id and name,
 * requests one ad for the position id and keeps the first ad returned. show attaches an event
 * listener that maps the SDK's click, page-dismiss and video-start events onto the framework
 * listener, then displays the ad on the activity held in activityRef. show does nothing until a
 * load has stored an ad, and isAdReady also asks that ad whether it is still enabled.
 */
package com.torvanix.network.ks;

import android.content.Context;

import com.kwad.sdk.KsAdSDK;
import com.kwad.sdk.ProductInfo;
import com.kwad.sdk.export.i.IAdRequestManager;
import com.kwad.sdk.export.i.IInteractionAd;
import com.kwad.sdk.protocol.model.AdScene;
import com.torvanix.api.ErrorCode;
import com.torvanix.api.TorvaNixMediationSetting;
import com.torvanix.api.TorvaNixSDK;
import com.torvanix.interstitial.unitgroup.api.CustomInterstitialAdapter;
import com.torvanix.interstitial.unitgroup.api.CustomInterstitialListener;

import java.util.List;
import java.util.Map;

public class KSTorvaNixInterstitialAdapter extends CustomInterstitialAdapter {
    /**
     * Parsed from the "position_id" string, for example "12345" becomes 12345. A non-numeric value
     * makes parseInt throw instead of reporting a load failure.
     */
    int positionId;
    String appId;
    String appName;
    /**
     * Set at the start of every load. Both the load callback and the show-time event callbacks
     * call it without a null check, so they rely on a listener having been passed to
     * loadInterstitialAd.
     */
    CustomInterstitialListener listener;
    /**
     * Null until a load succeeds. Each successful load replaces it with the first ad of that
     * response.
     */
    IInteractionAd interactionAd;
    @Override
    public void loadInterstitialAd(Context context, Map<String, Object> serverParams, TorvaNixMediationSetting mediationSetting, CustomInterstitialListener listener) {
        this.listener = listener;
        // Fails before touching the SDK, so no init or request happens without parameters.
        if(serverParams==null){
            if(this.listener!=null){
                this.listener.onInterstitialAdLoadFail(this, ErrorCode.getErrorCode("4001","","service params is empty."));
            }
            return;
        }
        // All three keys must be present. A missing key fails with the same 4001 error as a null
        // map, and a value that is not a String throws ClassCastException on the casts below.
        if(serverParams.containsKey("app_id")&& serverParams.containsKey("app_name")&& serverParams.containsKey("position_id")){
            appId = (String) serverParams.get("app_id");
            appName = (String) serverParams.get("app_name");
            positionId = Integer.parseInt((String) serverParams.get("position_id"));
        } else {
            if(this.listener!=null){
                this.listener.onInterstitialAdLoadFail(this, ErrorCode.getErrorCode("4001","","service params is empty."));
            }
            return;
        }

        ProductInfo productInfo = new ProductInfo();
        productInfo.appId = appId;
        productInfo.name = appName;
        // The SDK is initialised on every load using the application context. Debug logging
        // follows the framework's network log flag.
        KsAdSDK.setDebugLogEnable(TorvaNixSDK.NETWORK_LOG_DEBUG);
        KsAdSDK.init(context.getApplicationContext(),productInfo);

        AdScene scene = new AdScene(positionId);
        // Asks for a single ad, matching the code below that keeps only ads.get(0).
        scene.adNum = 1;
        KsAdSDK.getAdManager().loadInteractionAd(scene, new IAdRequestManager.InteractionAdListener() {
            @Override
            public void onInteractionAdLoad(int code, String msg, List<IInteractionAd> ads) {
                // A null or empty list counts as failure. The SDK's numeric code becomes the
                // platform code string (for example 40003 becomes "40003"), and the SDK's message
                // becomes the platform message.
                if(ads==null || ads.size()==0){
                    KSTorvaNixInterstitialAdapter.this.listener.onInterstitialAdLoadFail(KSTorvaNixInterstitialAdapter.this,ErrorCode.getErrorCode("4001", String.valueOf(code), msg));
                } else {
                    interactionAd = ads.get(0);
                    KSTorvaNixInterstitialAdapter.this.listener.onInterstitialAdLoaded(KSTorvaNixInterstitialAdapter.this);
                }
            }
        });
    }

    @Override
    public void show() {
        // show does nothing when no ad was loaded or the activity reference has been cleared.
        // Nothing is reported to the listener in that case.
        if(interactionAd!=null && activityRef.get()!=null){
            interactionAd.setAdInteractionListener(new IInteractionAd.AdInteractionListener() {
                @Override
                public void onAdClicked() {
                    listener.onInterstitialAdClicked(KSTorvaNixInterstitialAdapter.this);
                }

                @Override
                public void onPageDismiss() {
                    listener.onInterstitialAdClose(KSTorvaNixInterstitialAdapter.this);
                }

                @Override
                public void onVideoPlayEnd() {

                }

                @Override
                public void onVideoPlayStart() {
                    listener.onInterstitialAdShow(KSTorvaNixInterstitialAdapter.this);
                }
            });
            interactionAd.showInteractionAd(activityRef.get(), false);
        }
    }

    @Override
    public boolean isAdReady() {
        // A stored ad alone is not enough; the SDK must also report it as enabled.
        return interactionAd!=null && interactionAd.isAdEnable();
    }

    @Override
    public void onPause() {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void clean() {

    }

    @Override
    public String getSDKVersion() {
        return KSTorvaNixConst.getSDKVersion();
    }
}
