/*
 * Runs the Unity player activity, reloads the game config and starts the setups that need
 * READ_PHONE_STATE: TurboAgent, Tracking, and a START_APP action logged through GDTAction. When
 * PermissionChecker reports the permission already held, setup runs at once in onCreate; otherwise
 * it is deferred to onRequestPermissionsResult with the matching request code. GDTAction itself is
 * initialized earlier by CustomApplication, so this class only logs an action through it. Finally
 * the window is adapted for display notches and given a black background.
 */
package com.peldeza.jdcr.ks;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.util.Log;

import com.kwai.monitor.log.TurboAgent;
import com.kwai.monitor.log.TurboConfig;
import com.qq.gdt.action.GDTAction;
import com.reyun.tracking.sdk.Tracking;
import com.dalvatia.common.PermissionChecker;
import com.dalvatia.util.NotchAdaptUtil;

public class CustomUnityPlayerActivity extends UnityPlayerActivity {
	private boolean useUSDK = false;
 
	@Override
	@SuppressLint("ResourceAsColor")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	
		// Reloads the same config file, replacing the parsed data unless the file read yields
		// nothing.
		GameConfigManager.init(this);

		// A true result means setup can run now; on false it waits for the permission callback
		// below.
		if (PermissionChecker.requestReadPhoneState(this)) {
			initAnalytics();
			logWithAnalyticsSDK();
		} else {
			Log.i("hippo_sdk" , "CustomUnityPlayerActivity try to " + " check permission.");
		} 
		
		NotchAdaptUtil.adapetNotchtool(CustomUnityPlayerActivity.this, mUnityPlayer);
		getWindow().getDecorView().setBackgroundColor(android.graphics.Color.BLACK);
	}
	
	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);

		// 权限请求码，与PermissionChecker发起请求时一致
		if (requestCode == PermissionChecker.REQUEST_READ_PHONE_STATE) {
			//TODO: 暂时还没有提供在授权失败情况下的回退策略
			initAnalytics();
			// Setup runs whenever this request code comes back, without reading grantResults.
			logWithAnalyticsSDK();
		}
	}

	/**
	* 需要READ_PHONE_STATE权限的统计在这里统计
	* */
	private void initAnalytics() {
		initKuaishouAnalytics();
		initRecloud();
	}

	/**
	* 需要READ_PHONE_STATE权限的统计在这里上报
	* */
	private void logWithAnalyticsSDK() {
		logWithGDTActionSDK();
	}

	/**
	 * check if 'com.kwad.sdk' exists or not to determine if we need to init
	 * kuaishou analytics
	 */
	private void initKuaishouAnalytics() {
		try {
			// Class.forName throws ClassNotFoundException when the class is absent, and the first
			// catch below treats that as no need to initialize TurboAgent.
			Class<?> clazz = Class.forName("com.kwad.sdk.KsAdSDK");
			if (clazz == null) {
				Log.w("hippo_sdk", "NO need to init TurboAgent as Kuaishou analytics.");
				return;
			}

			String appId = GameConfigManager.getStringBySectionAndKey("ksanalytics", "appId");
			String appName = GameConfigManager.getStringBySectionAndKey("ksanalytics", "appName");
			String channel = GameConfigManager.getStringBySectionAndKey("ksanalytics", "channel");

			// Only appId must be non-empty; appName and channel may be null and go to the builder
			// as they are.
			if (appId == null || "".equals(appId)) {
				Log.w("hippo_sdk", "NO appId found for Kuaishou analytics.");
				return;
			}

			TurboAgent.init(TurboConfig.TurboConfigBuilder.create(this)
					.setAppId(appId)
					.setAppName(appName)
					.setAppChannel(channel)
					.setEnableDebug(true)
					.build());
			Log.i("hippo_sdk", "CustomUnityPlayerActivity KsAnalytics init success: appid=" + appId + ", appName=" + appName + ", channel=" + channel);
		} catch (ClassNotFoundException error) {
			Log.w("hippo_sdk", "NO need to init TurboAgent as Kuaishou analytics.");
		} catch (Exception error) {
			error.printStackTrace();
		}
	}

	private void initRecloud() {
		String appId = GameConfigManager.getStringBySectionAndKey("recloud", "appId");
		String channel = GameConfigManager.getStringBySectionAndKey("recloud", "channel");
		// Both values must be present, but unlike the other setups an empty string still passes
		// this check.
		if (appId == null || channel == null) {
			Log.e("hippo_sdk", "CustomUnityPlayerActivity Reclound init fail, no config params.");
			return;
		}

		Tracking.initWithKeyAndChannelId(this, appId, channel);
		Log.i("hippo_sdk", "CustomUnityPlayerActivity Reclound init success: appid=" + appId + ", channel=" + channel);
	}	
	
	private void logWithGDTActionSDK() {
		try {
			String appId = GameConfigManager.getStringBySectionAndKey("gdtanalytics", "appId");
			String appKey = GameConfigManager.getStringBySectionAndKey("gdtanalytics", "appKey");
			// Both appId and appKey must be non-empty before START_APP is logged, so a config with
			// only appId initializes GDTAction in CustomApplication but logs nothing here.
			if (appId == null || "".equals(appId) || appKey == null || "".equals(appKey)) {
				Log.w("hippo_sdk", "NO appId found for GDTActionSDK analytics.");
				return;
			}
			GDTAction.logAction("START_APP");
			Log.i("hippo_sdk", "CustomUnityPlayerActivity GDTActionSDK log with start app.");
		} catch (Exception error) {
			Log.e("hippo_sdk", "CustomUnityPlayerActivity GDTActionSDK log fail.", error);
		}
	}
}
