/*
 * Loads the game config when the process starts and initializes the GDTAction SDK from its
 * "gdtanalytics" section, ahead of any activity; setup that needs no runtime permission belongs
 * here.
 */
package com.peldeza.jdcr.ks;

import android.app.Application;
import android.util.Log;

import com.qq.gdt.action.GDTAction;

public class CustomApplication extends Application {
	@Override
	public void onCreate() {
		super.onCreate();

		// Must come before initAnalytics, because the appId and appKey lookups read the config
		// this loads.
		GameConfigManager.init(this);

		initAnalytics();
	}

	/**
	 * 没有任何需要权限的统计在Application里面统计
	 * */
	private void initAnalytics() {
		initGDTActionSDK();
	}

	private void initGDTActionSDK() {
		try {
			String appId = GameConfigManager.getStringBySectionAndKey("gdtanalytics", "appId");
			String appKey = GameConfigManager.getStringBySectionAndKey("gdtanalytics", "appKey");
			// Only appId is required here; appKey is passed on even when null.
			if (appId == null || "".equals(appId)) {
				Log.w("hippo_sdk", "NO appId found for GDTActionSDK analytics.");
				return;
			}
			GDTAction.init(this, appId, appKey);
			Log.i("hippo_sdk", "CustomApplication GDTActionSDK init success: appid=" + appId + ", appKey=" + (appKey == null ? null : "***"));
		} catch (Exception error) {
			Log.e("hippo_sdk", "CustomApplication GDTActionSDK init fail.", error);
		}
	}
}
