/*
 * Process-wide static holder for the application context, download directory and optional
 * installer. DownloadManager.init fills the context and directory, and the getters return null
 * before that. installPackage returns false when no installer has been registered.
 */
package com.velbeno.download;

import android.content.Context;

import java.io.File;

public final class DownloadEnvironment {

    private static Context appContext;
    private static AppInstaller appInstaller;
    private static File downloadDir;

    public static Context getAppContext() {
        return appContext;
    }

    public static void init( Context context) {
        // Keeps only the application context, so an Activity passed in is not held.
        appContext = context.getApplicationContext();
    }

    public static void setAppInstaller(AppInstaller appInstaller) {
        DownloadEnvironment.appInstaller = appInstaller;
    }

    public static void setDownloadDir(File downloadDir) {
        DownloadEnvironment.downloadDir = downloadDir;
    }

    public static boolean installPackage(String filePath) {
        if (appInstaller != null) {
            return appInstaller.installApp(getAppContext(), filePath);
        }
        return false;
    }

    public static File getDownloadDir() {
        return downloadDir;
    }
}
