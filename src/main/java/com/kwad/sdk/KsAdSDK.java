package com.kwad.sdk;

import android.content.Context;

import com.velbeno.download.AppInstaller;

public class KsAdSDK {

    private static Context sContext;
    private static AppInstaller sProxyForAdInstall;

    public static Context getContext() {
        return sContext;
    }

    public static String getPkgName() {
        return sContext.getPackageName();
    }

    /**
     * The install proxy; null means the SDK's own install flow is used.
     */
    public static AppInstaller getProxyForAdInstall() {
        return sProxyForAdInstall;
    }
}
