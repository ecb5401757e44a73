/*
 * Runs one load request for an interstitial placement. startLoad passes the placement, request id,
 * strategy and unit groups to the base class's loadAdSources. loadAdapter then loads each
 * interstitial adapter through InterstitialAdapterHelper with the shared adapterListener. Adapter
 * load results go back to the base-class handlers. Display events (show, click, close, video
 * start, end and error) are recorded with AdTrackingManager or AgentEventManager and forwarded to
 * the app listener that InterstitialAdController put in interstitialListener. The overall result
 * reaches that listener through onLoadSuccess and onLoadFail.
 */
package com.torvanix.interstitial.loader;

import android.content.Context;

import com.torvanix.api.AdError;
import com.torvanix.api.TorvaNixAdInfo;
import com.torvanix.api.TorvaNixMediationSetting;
import com.torvanix.core.BaseAdEntry;
import com.torvanix.core.adapter.AdapterConst;
import com.torvanix.core.adapter.CustomAdAdapter;
import com.torvanix.core.entity.TrackingInfo;
import com.torvanix.core.track.AdTrackingManager;
import com.torvanix.core.track.AgentEventManager;
import com.torvanix.interstitial.api.TorvaNixInterstitialListener;
import com.torvanix.interstitial.loader.helper.InterstitialAdapterHelper;
import com.torvanix.interstitial.unitgroup.api.CustomInterstitialAdapter;
import com.torvanix.interstitial.unitgroup.api.CustomInterstitialListener;
import com.torvanix.strategy.PlaceStrategy;

import java.util.List;

public final class InterstitialAdEntry extends BaseAdEntry {
	/**
	 * Set directly by InterstitialAdController before startLoad. It may be null, and every forward
	 * checks for that first.
	 */
	TorvaNixInterstitialListener interstitialListener;
	/**
	 * Wall-clock milliseconds of the latest show callback. It is only written in this class.
	 */
	private long showTime;
	/**
	 * A single listener instance is shared by every adapter this entry loads. Each callback takes
	 * its tracking data from the adapter it receives, so events from different ad sources stay
	 * apart.
	 */
	private CustomInterstitialListener adapterListener = new CustomInterstitialListener() {
		@Override
		public final void onInterstitialAdLoaded(CustomInterstitialAdapter customInterstitialAdapter) {
			// Load results go to the base-class handlers, with a null second argument, rather than
			// straight to the app listener.
			onAdapterLoaded(customInterstitialAdapter, null);
		}

		@Override
		public final void onInterstitialAdLoadFail(CustomInterstitialAdapter customInterstitialAdapter,
												   AdError adError) {
			onAdapterLoadFail(customInterstitialAdapter, adError);
		}

		@Override
		public final void onInterstitialAdVideoStart(CustomInterstitialAdapter adapter) {
			if(adapter != null){
				TrackingInfo trackingInfo = adapter.getTrackingInfo();
				// The tracking event is queued before the app hears of the video start. The same
				// pattern applies to video end, click and show.
				AdTrackingManager.getInstance(mApplicationContext).addTrackingEvent(8, trackingInfo);
				if(interstitialListener != null){
					interstitialListener.onInterstitialAdVideoStart();
				}
			}
		}

		@Override
		public final void onInterstitialAdVideoEnd(CustomInterstitialAdapter adapter) {
			if(adapter != null){
				TrackingInfo trackingInfo = adapter.getTrackingInfo();
				AdTrackingManager.getInstance(mApplicationContext).addTrackingEvent(9, trackingInfo);
				if(interstitialListener != null){
					interstitialListener.onInterstitialAdVideoEnd();
				}
			}
		}

		@Override
		public final void onInterstitialAdVideoError(CustomInterstitialAdapter adapter, AdError adError) {
			if(adapter != null){
				TrackingInfo trackingInfo = adapter.getTrackingInfo();
				// Unlike the other events, a video error is reported to AgentEventManager with
				// this entry's placement and request id plus the ad source's own request id. It
				// needs a non-null trackingInfo and adError.
				AgentEventManager.onVideoError(mPlacementId, mRequestId,trackingInfo.getRequestId(), trackingInfo.getUnitGroupId(),
						trackingInfo.getNetworkFirmId(), trackingInfo.getNetworkContent(),trackingInfo.getAdSourceLevel(),
						trackingInfo.getSegmentId(), adError.getCode(), adError.getPlatformCode(), adError.getPlatformMSG());
				if(interstitialListener != null){
					interstitialListener.onInterstitialAdVideoError(adError);
				}
			}
		}

		@Override
		public final void onInterstitialAdClose(CustomInterstitialAdapter adapter) {
			if(adapter != null){
				if(interstitialListener != null){
					// The app is told of the close first, then the close is logged on the adapter
					// and reported to AgentEventManager.
					interstitialListener.onInterstitialAdClose(TorvaNixAdInfo.fromAdapter(adapter));
				}
				TrackingInfo trackingInfo = adapter.getTrackingInfo();
				adapter.log(AdapterConst.LogKey.CLOSE, AdapterConst.LogKey.SUCCESS, "");
				AgentEventManager.onAdClose(mPlacementId, mRequestId,trackingInfo.getRequestId(), trackingInfo.getUnitGroupId(),
						trackingInfo.getNetworkFirmId(), trackingInfo.getNetworkContent(),trackingInfo.getAdSourceLevel(),
						trackingInfo.getSegmentId(), false);
			}
		}

		@Override
		public final void onInterstitialAdClicked(CustomInterstitialAdapter adapter) {
			if(adapter != null) {
				adapter.log(AdapterConst.LogKey.CLICK, AdapterConst.LogKey.SUCCESS, "");
				TrackingInfo trackingInfo = adapter.getTrackingInfo();
				AdTrackingManager.getInstance(mApplicationContext).addTrackingEvent(6, trackingInfo);
				if(interstitialListener != null){
					interstitialListener.onInterstitialAdClicked(TorvaNixAdInfo.fromAdapter(adapter));
				}
			}
		}

		@Override
		public final void onInterstitialAdShow(CustomInterstitialAdapter adapter) {
			if(adapter != null){
				adapter.log(AdapterConst.LogKey.SHOW, AdapterConst.LogKey.SUCCESS, "");
				TrackingInfo trackingInfo = adapter.getTrackingInfo();
				AdTrackingManager.getInstance(mApplicationContext).addTrackingEvent(4, trackingInfo);
				// Recorded after the tracking event and before the app callback.
				showTime = System.currentTimeMillis();
				if(interstitialListener != null){
					interstitialListener.onInterstitialAdShow(TorvaNixAdInfo.fromAdapter(adapter));
				}
			}
		}
	};

	protected InterstitialAdEntry(Context activity) {
		super(activity);
	}

	protected final void startLoad(String placementId, String requestId, PlaceStrategy strategy, List<PlaceStrategy.UnitGroupInfo> unitGroups) {
		// Only passes the request on to the base class. The unit groups are tried by the base
		// class, and each one comes back through loadAdapter.
		super.loadAdSources(placementId, requestId, strategy, unitGroups);
	}

	@Override
	public final void loadAdapter(CustomAdAdapter adapter, PlaceStrategy.UnitGroupInfo unitgroupInfo) {
		// Adapters of any other type are skipped without a load callback.
		if(adapter instanceof CustomInterstitialAdapter){
			// Per-network settings are looked up by the unit group's network firm id. A missing
			// map or a missing key gives null, which the helper receives as is.
			TorvaNixMediationSetting mediationSetting = mMediationSettings != null ? mMediationSettings.get(unitgroupInfo.networkFirmId) : null;
			InterstitialAdapterHelper.loadInterstitialAd(mActivityRef.get(), (CustomInterstitialAdapter) adapter, unitgroupInfo, mediationSetting, adapterListener);
		}
	}

	private void setListener(TorvaNixInterstitialListener interstitialListener) {
		this.interstitialListener = interstitialListener;
	}

	@Override
	public final void onLoadSuccess() {
		// Forwards the overall success only. Per-adapter success goes through adapterListener to
		// onAdapterLoaded.
		if(interstitialListener!=null){
			interstitialListener.onInterstitialAdLoaded();
		}
	}

	@Override
	public final void onLoadFail(AdError adError) {
		if(interstitialListener!=null){
			interstitialListener.onInterstitialAdLoadFail(adError);
		}
	}
}
