/*
 * Receives task add, update and removal events, plus removal by id alone.
 */
package com.velbeno.download;

public interface TaskEventListener {
    void onTaskAdded(DownloadTask task);

    void onTaskUpdated(DownloadTask task);

    void onTaskRemoved(DownloadTask task);

    void onTaskIdRemoved(int id);
}
