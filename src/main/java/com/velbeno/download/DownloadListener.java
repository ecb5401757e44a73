/*
 * Base class for per-task download callbacks. DownloadManager.attachListeners stamps each listener
 * with its task id through setId before adding it, so subclasses can read mTaskId in any callback.
 * Byte counts arrive as int.
 */
package com.velbeno.download;

public abstract class DownloadListener {

    protected int mTaskId;

    /**
     * Final so that subclasses cannot change how the id is assigned. Attaching the same listener
     * to a second task overwrites the first id.
     */
    public final void setId(int id) {
        mTaskId = id;
    }

    public abstract void started(DownloadTask task);

    public abstract void resumed(DownloadTask task, int downloadedBytes, int totalBytes);

    public abstract void lowStorage(DownloadTask task);

    public abstract void completed(DownloadTask task);

    public abstract void paused(DownloadTask task, int downloadedBytes, int totalBytes);

    public abstract void canceled(DownloadTask task);

    public abstract void warn(DownloadTask task);

    public abstract void error(DownloadTask task, Throwable t);

    public abstract void connected(DownloadTask task, String etag, boolean isContinue, int soFarBytes, int totalBytes);

    public abstract void progress(DownloadTask task, int soFarBytes, int totalBytes);

    public abstract void pending(DownloadTask task, int soFarBytes, int totalBytes);

    public abstract void blockComplete(DownloadTask task);
}
