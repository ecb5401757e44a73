/*
 * startDownloadApp enqueues a task with the one shared LISTENER and stores the returned id, as a
 * string, on the AdInfo. The views of that ad register under the same string. Each download event
 * then finds them through DownloadStatusManager and forwards the url and state to them. sStarted
 * is shared by all tasks and keeps a resumed task from reporting a second start.
 */
package com.kwad.sdk.support;

import android.content.Context;
import android.text.TextUtils;

import com.kwad.sdk.export.download.DownloadStatusManager;
import com.kwad.sdk.protocol.model.AdInfo;
import com.kwad.sdk.sync.AdDownloadProxyV2;
import com.kwad.sdk.sync.DownloadSyncInterface;
import com.kwad.sdk.utils.Md5Util;
import com.velbeno.download.DownloadEnvironment;
import com.velbeno.download.DownloadListener;
import com.velbeno.download.DownloadManager;
import com.velbeno.download.DownloadTask;

import java.io.File;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Downloads an ad's app through DownloadManager and passes each event of the download to the views
 * of that download (DownloadStatusManager). The finished file is installed by DownloadTask. An
 * instance is the SDK's download proxy.
 */
public class DownloadUtil implements AdDownloadProxyV2 {

    /** Ids of the tasks started and not yet ended: a later run of one is a resume, told by resumed. */
    private static final Set<Integer> sStarted = new HashSet<>();

    /**
     * One listener serves every task and holds no state of its own besides sStarted; events that
     * carry nothing for the views are left empty.
     */
    private static final DownloadListener LISTENER = new DownloadListener() {
        @Override
        public void started(DownloadTask task) {
            // add returns false for an id already in the set, so a later started event for the
            // same task sends no second onDownloadStart; only completed and canceled take the id
            // out again.
            if (!sStarted.add(task.getId())) {
                return;
            }
            for (DownloadSyncInterface sync : syncs(task)) {
                sync.onDownloadStart(task.getUrl());
            }
        }

        @Override
        public void resumed(DownloadTask task, int downloadedBytes, int totalBytes) {
            for (DownloadSyncInterface sync : syncs(task)) {
                sync.onDownloadResumed(task.getUrl());
            }
        }

        @Override
        public void lowStorage(DownloadTask task) {
            // Low storage reaches the views as a failure, carrying the bytes downloaded so far.
            for (DownloadSyncInterface sync : syncs(task)) {
                sync.onDownloadFailed(task.getUrl(), task.getDownloadedBytes());
            }
        }

        @Override
        public void completed(DownloadTask task) {
            // Removing the id lets a later download under the same id report its start again.
            sStarted.remove(task.getId());
            for (DownloadSyncInterface sync : syncs(task)) {
                sync.onDownloadFinished(task.getUrl(), task.getTargetPath());
            }
        }

        @Override
        public void paused(DownloadTask task, int downloadedBytes, int totalBytes) {
            for (DownloadSyncInterface sync : syncs(task)) {
                sync.onDownloadPaused(task.getUrl());
            }
        }

        @Override
        public void canceled(DownloadTask task) {
            sStarted.remove(task.getId());
            for (DownloadSyncInterface sync : syncs(task)) {
                sync.onDownloadCanceled(task.getUrl());
            }
        }

        @Override
        public void warn(DownloadTask task) {
        }

        @Override
        public void error(DownloadTask task, Throwable t) {
            for (DownloadSyncInterface sync : syncs(task)) {
                sync.onDownloadFailed(task.getUrl(), task.getDownloadedBytes());
            }
        }

        @Override
        public void connected(DownloadTask task, String etag, boolean isContinue, int soFarBytes, int totalBytes) {
        }

        @Override
        public void progress(DownloadTask task, int soFarBytes, int totalBytes) {
            // The multiplication is done in long so soFarBytes times 100 cannot overflow int:
            // 30,000,000 of 60,000,000 bytes gives 50. An unknown or zero total gives 0.
            int progress = totalBytes > 0 ? (int) (soFarBytes * 100L / totalBytes) : 0;
            for (DownloadSyncInterface sync : syncs(task)) {
                sync.onProgressUpdate(task.getUrl(), progress);
            }
        }

        @Override
        public void pending(DownloadTask task, int soFarBytes, int totalBytes) {
        }

        @Override
        public void blockComplete(DownloadTask task) {
        }
    };

    private static List<DownloadSyncInterface> syncs(DownloadTask task) {
        // Views are looked up by the id as a string, the same form startDownloadApp stores on the
        // AdInfo.
        return DownloadStatusManager.getSyncs(String.valueOf(task.getId()), null);
    }

    /** The file of a url in the download folder. */
    private static String fileName(String url) {
        // The same url always maps to the same name, so getDownloadFilePath can find the file from
        // the url alone, without the task.
        return Md5Util.md5(url) + ".apk";
    }

    /**
     * Starts the download of the ad's app, or resumes it; the ad keeps the id of its download.
     */
    public static void startDownloadApp(Context context, AdInfo adInfo) {
        String url = adInfo.adConversionInfo.appDownloadUrl;
        if (TextUtils.isEmpty(url)) {
            return;
        }
        // The returned id is the key every later listener event and pauseDownloadApp use.
        int id = DownloadManager.getInstance().enqueue(new DownloadTask.TaskBuilder(url).setFilename(fileName(url)), LISTENER);
        adInfo.downloadId = String.valueOf(id);
    }

    public static void pauseDownloadApp(Context context, String downloadId) {
        if (!TextUtils.isEmpty(downloadId)) {
            // Pausing is done through reset on the id parsed back from its string; an id that is
            // not a number throws NumberFormatException here.
            DownloadManager.getInstance().reset(Integer.parseInt(downloadId));
        }
    }

    @Override
    public String getDownloadFilePath(String url) {
        // The path joins the download folder with the same md5-based name the task was enqueued
        // with.
        return new File(DownloadEnvironment.getDownloadDir(), fileName(url)).getPath();
    }
}
