/*
 * Manages interstitial ads for one placement id, with one manager per placement kept in the shared
 * manager cache. loadAd stores the app listener and starts a base-class load. At load start, a new
 * InterstitialAdEntry is created for the request, and the overall result is forwarded to the
 * listener. show takes the ready ad from AdCacheManager, removes it from the cache and asks its
 * adapter to display. startLoadTimer gives each unit group an InterstitialLoadTimer, which reads
 * this manager's listener field through the same cache.
 */
package com.torvanix.interstitial.loader;

import android.app.Activity;
import android.content.Context;

import com.torvanix.api.AdError;
import com.torvanix.api.ErrorCode;
import com.torvanix.core.AdCacheManager;
import com.torvanix.core.CommonAdManager;
import com.torvanix.core.entity.AdCacheInfo;
import com.torvanix.core.entity.TrackingInfo;
import com.torvanix.core.track.AdTrackingManager;
import com.torvanix.interstitial.api.TorvaNixInterstitialListener;
import com.torvanix.interstitial.unitgroup.api.CustomInterstitialAdapter;
import com.torvanix.strategy.PlaceStrategy;

import java.util.List;
import java.util.Map;

public class InterstitialAdController extends CommonAdManager {
	public static final String AD_TYPE = "a";
	/**
	 * Package-visible so InterstitialLoadTimer can read it from the cached manager. It is replaced
	 * on every loadAd call, so it holds the listener of the latest load.
	 */
	TorvaNixInterstitialListener listener;

	/**
	 * A null cached manager, or one of another ad type, fails the instanceof test and is replaced
	 * in the cache by a new controller. Either way, the given context goes through refreshContext,
	 * so a reused manager picks up the caller's current context.
	 */
	public static InterstitialAdController getInstance(Context activity, String placementId) {
		CommonAdManager adManager = getCachedManager(placementId);
		if (!(adManager instanceof InterstitialAdController)) {
			adManager = new InterstitialAdController(activity, placementId);
			CommonAdManager.putCachedManager(placementId, adManager);
		}
		adManager.refreshContext(activity);
		return (InterstitialAdController) adManager;
	}

	private InterstitialAdController(Context activity, String placementId) {
		super(activity, placementId);
	}

	private void setListener(TorvaNixInterstitialListener interstitialListener) {
		this.listener = interstitialListener;
	}

	private TorvaNixInterstitialListener getListener() {
		return listener;
	}

	/**
	 * If checkAdReady(true) fails, the listener gets a load-fail callback with code 4001 and
	 * nothing is shown. If the cache is empty or holds a non-interstitial adapter, the method
	 * returns without any callback.
	 */
	public final void show() {
		if(!checkAdReady(true)){//check loaded
			if(listener != null){
				listener.onInterstitialAdLoadFail(ErrorCode.getErrorCode("4001","",""));
			}
			return;
		}
		AdCacheInfo cacheInfo = AdCacheManager.getInstance().getCache(mPlacementId);
		if(cacheInfo != null){
			if(cacheInfo.getAdapter() instanceof CustomInterstitialAdapter){
				setShowingCache(cacheInfo);
				onShowStart();
				// The cache entry is removed before the adapter shows, so a second show call
				// cannot pick up the same ad.
				AdCacheManager.getInstance().removeCache(mApplicationContext, cacheInfo);
				CustomInterstitialAdapter adapter = (CustomInterstitialAdapter) cacheInfo.getAdapter();
				// The activity reference may be cleared or hold a non-Activity context. The
				// adapter's activity is refreshed only when it is an Activity.
				Context context = mActivityRef.get();
				if(context instanceof Activity){
					adapter.refreshActivityContext((Activity) context);
				}
				TrackingInfo trackingInfo = adapter.getTrackingInfo();
				if(trackingInfo!=null){
					// The manager's show id is written onto the tracking info before event 13 is
					// queued. The event is added even when trackingInfo is null.
					trackingInfo.showId = mShowId;
				}
				AdTrackingManager.getInstance(mApplicationContext).addTrackingEvent(13, trackingInfo);
				adapter.show();
			}
		}


	}

	/**
	 * The field is set before startLoadAd so the load timer can find it. The callbacks below
	 * capture this call's listener, so they still report to it if a later loadAd replaces the
	 * field.
	 */
	public final void loadAd(final Map<String, String> serverExtras, final TorvaNixInterstitialListener interstitialListener) {
		setListener(interstitialListener);
		startLoadAd(mApplicationContext, "3", mPlacementId, serverExtras, new LoadCallback() {
			@Override
			public final void onStartLoad(String requestId, PlaceStrategy strategy, List<PlaceStrategy.UnitGroupInfo> unitGroups) {
				// Each load gets a fresh entry stored under its request id and made current; the
				// listener is given to the entry too.
				InterstitialAdEntry interstitialAdEntry = new InterstitialAdEntry(mActivityRef.get());
				interstitialAdEntry.interstitialListener = interstitialListener;
				// The manager's load config is handed to the entry before startLoad, so this load
				// runs with it.
				interstitialAdEntry.setLoadConfig(mLoadConfig);
				interstitialAdEntry.startLoad(mPlacementId, requestId, strategy, unitGroups);
				mEntryMap.put(requestId, interstitialAdEntry);
				mCurrentEntry = interstitialAdEntry;
			}

			@Override
			public final void onLoaded() {
				if(interstitialListener!=null){
					interstitialListener.onInterstitialAdLoaded();
				}
			}

			@Override
			public final void onLoadFailed(AdError adError) {
				if(interstitialListener!=null){
					interstitialListener.onInterstitialAdLoadFail(adError);
				}
			}
		});
	}

	@Override
	public final void startLoadTimer(PlaceStrategy.UnitGroupInfo info, TrackingInfo trackingInfo) {
		// Both the duration and the interval arguments are the unit group's load timeout. Each
		// call replaces mLoadTimer with a new timer.
		mLoadTimer = new InterstitialLoadTimer(info.getLoadTimeout(), info.getLoadTimeout(), info, trackingInfo);
		mLoadTimer.start();
	}
}
