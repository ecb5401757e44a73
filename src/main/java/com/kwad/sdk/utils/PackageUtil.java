/*
 * Wraps Android PackageManager and ActivityManager queries: the host app's label, a package's
 * version name, whether a package is installed, whether a named non-system process is running, and
 * launching an app. installApp hands an APK to an injected install proxy if one is set. Otherwise
 * it builds an ACTION_VIEW intent with a URI from getUriForFile and grants read and write access
 * to every activity that can handle it.
 */
package com.kwad.sdk.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;

import com.kwad.sdk.KsAdSDK;

import java.io.File;
import java.util.List;

public class PackageUtil {
    public static String getAppName() {
        // Any failure, including a missing package or a label that is not a String, makes the
        // method return null.
        try {
            PackageManager pm = KsAdSDK.getContext().getApplicationContext().getPackageManager();
            ApplicationInfo applicationInfo = pm.getApplicationInfo(KsAdSDK.getPkgName(), 0);
            if (applicationInfo != null) {
                return (String) pm.getApplicationLabel(applicationInfo);
            }
        } catch (Exception e) {
        }
        return null;
    }

    public static String getPkgVersionName(Context context, String packageName) {
        PackageManager pm = context.getPackageManager();
        if (pm == null) {
            return null;
        }
        PackageInfo packageInfo = null;
        try {
            // A package that is not installed throws NameNotFoundException, which is caught so the
            // result is null.
            packageInfo = pm.getPackageInfo(packageName, 0);
        } catch (Exception e) {
        }

        return packageInfo == null ? null : packageInfo.versionName;
    }

    private static Uri getUriForFile(Context context, File file) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return FileProvider.getUriForFile(context, context.getPackageName() + ".adFileProvider", file);
        }
        return Uri.fromFile(file);
    }

    public static void installApp(final Context context, String filePathStr) {
        if(KsAdSDK.getProxyForAdInstall() != null) {
            KsAdSDK.getProxyForAdInstall().installApp(context, filePathStr);
            return;
        }
        File apkFile = new File(filePathStr);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // FLAG_ACTIVITY_NEW_TASK lets a non-Activity context start the installer.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        Uri uri = getUriForFile(context, apkFile);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        List<ResolveInfo> resInfoList = context.getPackageManager()
                .queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        // Grants go to each resolving package explicitly, because a content URI alone gives the
        // installer no access. If nothing resolves, startActivity throws
        // ActivityNotFoundException, which is not caught here.
        for (ResolveInfo resolveInfo : resInfoList) {
            String packageName = resolveInfo.activityInfo.packageName;
            context.grantUriPermission(packageName, uri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        }
        context.startActivity(intent);
    }

    public static boolean isPkgInstalled(Context context, String pkgName) {
        PackageManager pm = context.getPackageManager();
        if (pm == null) {
            return false;
        }
        PackageInfo packageInfo = null;
        try {
            packageInfo = context.getPackageManager().getPackageInfo(pkgName, 0);
        } catch (Exception e) {
        }
        return packageInfo != null;
    }

    /**
     * 判断非系统进程中是否存在指定进程名
     */
    public static boolean isProcessExist(Context context, String processName) {
        ActivityManager manager = (ActivityManager) context.getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> runningProcessList = manager.getRunningAppProcesses();
        if(runningProcessList == null || runningProcessList.size() == 0) {
            return false;
        }
        boolean exist = false;
        for(ActivityManager.RunningAppProcessInfo info : runningProcessList) {
            // Processes with a uid below 10000 are skipped, following the method's non-system
            // filter. The loop keeps going after a match, and any match makes the result true.
            if(info.uid < 10000) {
                continue;
            }
            if(info.processName.equals(processName)) {
                exist = true;
            }
        }
        return exist;
    }

    public static void openApp(Context context, String pkgName) {
        // getLaunchIntentForPackage returns null when the package has no launcher entry: nothing opens.
        Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(pkgName);
        if (launchIntent != null) {
            context.startActivity(launchIntent);
        }
    }
}
