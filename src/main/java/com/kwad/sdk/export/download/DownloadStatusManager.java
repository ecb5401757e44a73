package com.kwad.sdk.export.download;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

import com.kwad.sdk.KsAdSDK;
import com.kwad.sdk.protocol.model.AdInfo;
import com.kwad.sdk.protocol.model.AdTemplateBase;
import com.kwad.sdk.protocol.model.AdTemplateSsp;
import com.kwad.sdk.protocol.report.AdReportManager;
import com.kwad.sdk.sync.DownloadSyncInterface;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Keeps the ad views that follow a download (held weakly, so a closed view drops out) and passes
 * them the events of their download and the install of their app. Used on the main thread.
 */
public class DownloadStatusManager {
    /**
     * Not synchronized, so it must only be touched on the main thread.
     */
    private static final List<WeakReference<DownloadSyncInterface>> sSyncs = new ArrayList<>();

    public static void register(DownloadSyncInterface sync) {
        // There is no duplicate check. A view registered twice is returned twice, and so gets
        // every event twice.
        sSyncs.add(new WeakReference<>(sync));
    }

    /**
     * The live views whose download id or package name is the given key (the other one null).
     */
    public static List<DownloadSyncInterface> getSyncs(String downloadId, String pkgName) {
        List<DownloadSyncInterface> result = new ArrayList<>();
        Iterator<WeakReference<DownloadSyncInterface>> iterator = sSyncs.iterator();
        while (iterator.hasNext()) {
            DownloadSyncInterface sync = iterator.next().get();
            // References already cleared are removed during the lookup.
            if (sync == null) {
                iterator.remove();
            } else if (downloadId != null ? downloadId.equals(sync.getDownloadId()) : pkgName.equals(sync.getPkgName())) {
                result.add(sync);
            }
        }
        return result;
    }

    /**
     * Waits for the package-added broadcast of the template's app: it reports the install and
     * tells the views of that package, once.
     */
    public static void registerInstallListener(final AdTemplateBase template) {
        // The template must be an AdTemplateSsp, or the cast throws.
        final AdInfo adInfo = ((AdTemplateSsp) template).getDefaultAdInfo();
        final String pkg = adInfo.adBaseInfo.appPackageName;
        // With no package name, no receiver is registered and the install is never reported.
        if (TextUtils.isEmpty(pkg)) {
            return;
        }
        IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
        // Package-added broadcasts carry a "package:" URI. Without this scheme the filter would
        // match none of them.
        filter.addDataScheme("package");
        KsAdSDK.getContext().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Installs of other packages are ignored, and the receiver stays registered.
                if (intent.getData() == null || !pkg.equals(intent.getData().getSchemeSpecificPart())) {
                    return;
                }
                // Unregistered on the first match, so the install is reported only once. This uses
                // the application context, which is the context KsAdSDK registered it on.
                context.getApplicationContext().unregisterReceiver(this);
                AdReportManager.reportAdDownloadInstalled(template);
                for (DownloadSyncInterface sync : getSyncs(null, pkg)) {
                    // The size of the installed app is not known here.
                    sync.onApkInstalled(adInfo.adConversionInfo.appDownloadUrl, 0);
                }
            }
        }, filter);
    }
}
