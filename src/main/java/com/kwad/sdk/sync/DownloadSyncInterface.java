package com.kwad.sdk.sync;

/**
 * A view kept in step with the download and install of its ad's app; found by download id or
 * package name.
 */
public interface DownloadSyncInterface {
    /**
     * Compared as text with the id DownloadUtil stores, the task id in decimal.
     */
    String getDownloadId();

    String getPkgName();

    void onApkInstallFailed(String clickUrl);

    void onApkInstalled(String clickUrl, int size);

    void onDownloadCanceled(String clickUrl);

    void onDownloadFailed(String clickUrl, int size);

    void onDownloadFinished(String clickUrl, String dowloadFilePath);

    void onDownloadPaused(String clickUrl);

    void onDownloadResumed(String clickUrl);

    void onDownloadStart(String clickUrl);

    void onInstallingApk(String clickUrl);

    /**
     * A percentage as DownloadUtil computes it, or 0 when the total size is unknown.
     */
    void onProgressUpdate(String clickUrl, int progress);

    void onStartInstallApk(String clickUrl);
}
