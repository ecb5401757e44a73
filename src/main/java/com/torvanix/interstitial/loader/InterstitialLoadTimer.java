/*
 * Load timer for one interstitial unit group. When the base class calls startLoadAdapter, the
 * adapter is loaded through InterstitialAdapterHelper with a listener built for that call. Load
 * results go to notifyAdapterLoaded and notifyAdapterLoadFail in the base class. Display events
 * are tracked and forwarded to the app listener, which is fetched from the
 * InterstitialAdController cached under the tracking info's placement id. A close also cleans the
 * adapter.
 */
package com.torvanix.interstitial.loader;

import android.content.Context;

import com.torvanix.api.AdError;
import com.torvanix.api.TorvaNixAdInfo;
import com.torvanix.core.CommonAdManager;
import com.torvanix.core.CommonLoadTimer;
import com.torvanix.core.adapter.AdapterConst;
import com.torvanix.core.adapter.CustomAdAdapter;
import com.torvanix.core.entity.TrackingInfo;
import com.torvanix.core.track.AdTrackingManager;
import com.torvanix.interstitial.api.TorvaNixInterstitialListener;
import com.torvanix.interstitial.loader.helper.InterstitialAdapterHelper;
import com.torvanix.interstitial.unitgroup.api.CustomInterstitialAdapter;
import com.torvanix.interstitial.unitgroup.api.CustomInterstitialListener;
import com.torvanix.strategy.PlaceStrategy;

public final class InterstitialLoadTimer extends CommonLoadTimer {
	/**
	 * Filled at each startLoadAdapter call and read by that call's callbacks. It stays null if no
	 * interstitial manager was ever found.
	 */
	TorvaNixInterstitialListener interstitialListener;
	public InterstitialLoadTimer(long millisInFuture, long countDownInterval, PlaceStrategy.UnitGroupInfo unitgroupInfo,
								TrackingInfo trackingInfo) {
		super(millisInFuture, countDownInterval, unitgroupInfo, trackingInfo);
	}

	@Override
	protected final void startLoadAdapter(final Context context, final long timestamp, CustomAdAdapter adapter) {
		// The callbacks use this application context, captured once, for all tracking calls.
		final Context appContext = context.getApplicationContext();
		// The listener is read once, when the load starts. If the cached manager is missing or not
		// an interstitial one, the field keeps its earlier value.
		CommonAdManager adManager = CommonAdManager.getCachedManager(mTrackingInfo.getPlacementId());
		if(adManager instanceof InterstitialAdController){
			interstitialListener = ((InterstitialAdController) adManager).listener;
		}
		CustomInterstitialListener adapterListener = new CustomInterstitialListener() {
			@Override
			public final void onInterstitialAdLoaded(CustomInterstitialAdapter customInterstitialAdapter) {
				// Passes the load-start timestamp given to startLoadAdapter, so the base class has
				// it for this load.
				notifyAdapterLoaded(appContext, timestamp, customInterstitialAdapter, null);
			}

			@Override
			public final void onInterstitialAdLoadFail(CustomInterstitialAdapter customInterstitialAdapter,
													   AdError adError) {
				notifyAdapterLoadFail(customInterstitialAdapter, adError);
			}

			@Override
			public final void onInterstitialAdVideoStart(CustomInterstitialAdapter adapter) {
				if(adapter != null){
					TrackingInfo trackingInfo = adapter.getTrackingInfo();
					AdTrackingManager.getInstance(appContext).addTrackingEvent(8, trackingInfo);
					if(interstitialListener != null){
						interstitialListener.onInterstitialAdVideoStart();
					}
				}
			}

			@Override
			public final void onInterstitialAdVideoEnd(CustomInterstitialAdapter adapter) {
				if(adapter != null){
					TrackingInfo trackingInfo = adapter.getTrackingInfo();
					AdTrackingManager.getInstance(appContext).addTrackingEvent(9, trackingInfo);
					if(interstitialListener != null){
						interstitialListener.onInterstitialAdVideoEnd();
					}
				}
			}

			@Override
			public final void onInterstitialAdVideoError(CustomInterstitialAdapter adapter, AdError adError) {
				// Here a video error only reaches the app listener. No tracking or agent event is
				// added.
				if(adapter != null){
					if(interstitialListener != null){
						interstitialListener.onInterstitialAdVideoError(adError);
					}
				}
			}

			@Override
			public final void onInterstitialAdClose(CustomInterstitialAdapter adapter) {
				if(adapter != null){
					if(interstitialListener != null){
						interstitialListener.onInterstitialAdClose(TorvaNixAdInfo.fromAdapter(adapter));
					}
					// The adapter is logged before it is cleaned, since clean runs last in the
					// close handling.
					adapter.log(AdapterConst.LogKey.CLOSE, AdapterConst.LogKey.SUCCESS, "");
					adapter.clean();
				}
			}

			@Override
			public final void onInterstitialAdClicked(CustomInterstitialAdapter adapter) {
				if(adapter != null) {
					adapter.log(AdapterConst.LogKey.CLICK, AdapterConst.LogKey.SUCCESS, "");
					TrackingInfo trackingInfo = adapter.getTrackingInfo();
					AdTrackingManager.getInstance(appContext).addTrackingEvent(6, trackingInfo);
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
					AdTrackingManager.getInstance(appContext).addTrackingEvent(4, trackingInfo);
					if(interstitialListener != null){
						interstitialListener.onInterstitialAdShow(TorvaNixAdInfo.fromAdapter(adapter));
					}
				}
			}
		};
		// No mediation setting is passed on this path. The cast requires the adapter to be a
		// CustomInterstitialAdapter, otherwise a ClassCastException is thrown.
		InterstitialAdapterHelper.loadInterstitialAd(context, (CustomInterstitialAdapter) adapter, adapter.getmUnitgroupInfo(), null, adapterListener);
	}

	@Override
	public final void onTick(long millisUntilFinished) {

	}
}
