package com.kwad.sdk;

import android.content.Context;
import android.content.pm.PackageManager;

import com.kwad.sdk.export.i.IAdRequestManager;
import com.kwad.sdk.export.network.AdHttpProxy;
import com.kwad.sdk.protocol.request.AdRequestManager;
import com.kwad.sdk.support.DownloadUtil;
import com.kwad.sdk.sync.AdDownloadProxy;
import com.kwad.sdk.view.AdContainerDefine;
import com.kwad.sdk.view.InteractionAdContainer;
import com.velbeno.download.AppInstaller;
import com.velbeno.download.DownloadManager;

import java.io.File;

/**
 * Entry of the ad SDK: keeps the app context and product info, and the ad server's address that
 * the app's manifest names in the meta-data setting AD_SERVER_KEY; init also sets up the download
 * module, which writes into the app's external files folder "download", and registers the ad
 * view of each template type.
 */
public class KsAdSDK {
    public static final String AD_SERVER_KEY = "com.kwad.sdk.AD_SERVER";

    private static Context sContext;
    private static ProductInfo sProductInfo;
    private static String sAdServer;
    private static boolean sDebugLogEnable;
    /**
     * These proxies are created when the class loads, before init runs.
     */
    private static final AdHttpProxy sProxyForHttp = new AdHttpProxy();
    private static final IAdRequestManager sAdManager = new AdRequestManager();
    private static AdDownloadProxy sProxyForDownload = new DownloadUtil();
    private static AppInstaller sProxyForAdInstall;

    public static void init(Context context, ProductInfo productInfo) {
        // Holds the application context, so the static field keeps no activity alive.
        sContext = context.getApplicationContext();
        sProductInfo = productInfo;
        try {
            // A missing meta-data bundle or key leaves sAdServer null, so code reading getAdServer
            // must allow null.
            sAdServer = sContext.getPackageManager().getApplicationInfo(getPkgName(),
                    PackageManager.GET_META_DATA).metaData.getString(AD_SERVER_KEY);
        } catch (Exception e) {
            sAdServer = null;
        }
        // The download module is rooted at the app's external files folder "download".
        DownloadManager.init(sContext, new File(sContext.getExternalFilesDir(null), "download"), null);
        // Only the interaction template type gets a container. Templates of any other type cannot
        // be shown, and InteractionAd.isAdEnable returns false for them.
        AdContainerDefine.loadContainerType(AdContainerDefine.AdContainerTypeBuilder.create()
                .put(InteractionAdContainer.TEMPLATE_TYPE, InteractionAdContainer.class));
    }

    public static Context getContext() {
        return sContext;
    }

    /**
     * Valid only after init; before it sContext is null.
     */
    public static String getPkgName() {
        return sContext.getPackageName();
    }

    public static ProductInfo getProductInfo() {
        return sProductInfo;
    }

    /** Base url of the ad server read by init, e.g. "http://127.0.0.1:18765". */
    public static String getAdServer() {
        return sAdServer;
    }

    public static boolean isDebugLogEnable() {
        return sDebugLogEnable;
    }

    public static void setDebugLogEnable(boolean enable) {
        sDebugLogEnable = enable;
    }

    public static AdHttpProxy getProxyForHttp() {
        return sProxyForHttp;
    }

    public static AdDownloadProxy getProxyForDownload() {
        return sProxyForDownload;
    }

    /**
     * The install proxy; null means the SDK's own install flow is used.
     */
    public static AppInstaller getProxyForAdInstall() {
        return sProxyForAdInstall;
    }

    public static IAdRequestManager getAdManager() {
        return sAdManager;
    }
}
